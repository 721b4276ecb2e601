// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.security.access;

public interface ConfluenceAccessManager {
}
