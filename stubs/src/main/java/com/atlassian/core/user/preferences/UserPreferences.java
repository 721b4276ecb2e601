// Stand-in for Confluence: no part of the plug-in.
// A user's preferences, read from the user's property set.
package com.atlassian.core.user.preferences;

import com.opensymphony.module.propertyset.PropertySet;

public class UserPreferences {

	private final PropertySet propertySet;

	public UserPreferences(PropertySet propertySet) {
		this.propertySet = propertySet;
	}

	public boolean getBoolean(String key) {
		return propertySet != null && propertySet.exists(key) && propertySet.getBoolean(key);
	}
}
