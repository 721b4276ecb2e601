// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.themes;

import com.atlassian.confluence.plugin.descriptor.ThemeModuleDescriptor;

import java.util.List;

public interface ThemeManager {

	List<ThemeModuleDescriptor> getAvailableThemeDescriptors();

	String getGlobalThemeKey();

	Theme getSpaceTheme(String spaceKey);

	void setGlobalTheme(String themeKey);

	void setSpaceTheme(String spaceKey, String themeKey);
}
