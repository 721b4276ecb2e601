// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.plugin;

public interface PluginAccessor {

	/** The plug-in with the key if it is enabled, else null. */
	Plugin getEnabledPlugin(String pluginKey);

	boolean isPluginEnabled(String pluginKey);

	boolean isPluginModuleEnabled(String completeModuleKey);
}
