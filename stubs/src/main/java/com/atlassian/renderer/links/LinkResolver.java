// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.renderer.links;

public interface LinkResolver {
}
