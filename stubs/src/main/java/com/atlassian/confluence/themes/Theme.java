// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.themes;

public interface Theme {

	String getModuleKey();

	String getPluginKey();
}
