// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.links;

public interface LinkManager {
}
