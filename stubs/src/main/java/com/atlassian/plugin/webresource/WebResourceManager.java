// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.plugin.webresource;

public interface WebResourceManager {
}
