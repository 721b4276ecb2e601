// Stand-in for Confluence: no part of the plug-in.
// A Confluence user: a user with a lasting key.
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.impl.DefaultUser;

public class ConfluenceUser extends DefaultUser {

	private final UserKey key;

	public ConfluenceUser(UserKey key, String name, String fullName, String email) {
		super(name, fullName, email);
		this.key = key;
	}

	public UserKey getKey() {
		return key;
	}
}
