// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.setup.settings;

import com.atlassian.confluence.core.ContentEntityObject;

public interface SettingsManager {
	Settings getGlobalSettings();

	void updateGlobalSettings(Settings settings);

	ContentEntityObject getGlobalDescription();
}
