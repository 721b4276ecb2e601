// Stand-in for Confluence: no part of the plug-in.
// Finds users by key and keys by user name through the user accessor component.
package com.atlassian.confluence.usercompatibility;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;

public class UserCompatibilityHelper {

	public static User getUserForKey(String key) {
		return key == null ? null : getUserAccessor().getExistingUserByKey(new UserKey(key));
	}

	public static String getStringKeyForUsername(String username) {
		ConfluenceUser user = username == null ? null : getUserAccessor().getUserByName(username);
		return user == null || user.getKey() == null ? null : user.getKey().toString();
	}

	private static UserAccessor getUserAccessor() {
		return (UserAccessor) ContainerManager.getComponent("userAccessor");
	}
}
