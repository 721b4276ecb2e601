// Stand-in for Confluence: no part of the plug-in.
// The content that stands for a user (its properties hold the user's data).
package com.atlassian.confluence.user;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.user.User;

public class PersonalInformation extends ContentEntityObject {

	private User user;

	public PersonalInformation() {
	}

	public PersonalInformation(User user) {
		this.user = user;
	}

	@Override
	public String getType() {
		return "userinfo";
	}

	public User getUser() {
		return user;
	}

	@Override
	public String getUrlPath() {
		return user == null ? super.getUrlPath() : "/display/~" + user.getName();
	}
}
