// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.user;

import com.atlassian.user.User;

import java.util.List;

public interface UserDetailsManager {

	/** The keys of the profile fields in the group ("personal", "business"). */
	List<String> getProfileKeys(String group);

	String getStringProperty(User user, String key);
}
