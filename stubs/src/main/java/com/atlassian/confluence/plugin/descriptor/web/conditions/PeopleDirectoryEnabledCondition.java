// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.user.User;

public class PeopleDirectoryEnabledCondition extends BaseConfluenceCondition {

	private PermissionManager permissionManager;
	private SettingsManager settingsManager;

	/**
	 * Both checks always throw in this stub, whereas Confluence's condition returns whether the
	 * people directory is disabled or shown.
	 */
	public boolean isPeopleDirectoryDisabled(User user) {
		throw new UnsupportedOperationException(
				"PeopleDirectoryEnabledCondition.isPeopleDirectoryDisabled is not in the stand-in");
	}

	public void setPermissionManager(PermissionManager permissionManager) {
		this.permissionManager = permissionManager;
	}

	/** Called by the plug-in through reflection (getDeclaredMethod). */
	public void setSettingsManager(SettingsManager settingsManager) {
		this.settingsManager = settingsManager;
	}

	@Override
	protected boolean shouldDisplay(WebInterfaceContext context) {
		throw new UnsupportedOperationException(
				"PeopleDirectoryEnabledCondition.shouldDisplay is not in the stand-in");
	}
}
