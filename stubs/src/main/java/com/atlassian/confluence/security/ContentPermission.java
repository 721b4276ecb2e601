// Stand-in for Confluence: no part of the plug-in.
// A restriction on content ("View" or "Edit") that lets a group or a user through.
package com.atlassian.confluence.security;

import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Objects;

public class ContentPermission {

	private final String type;
	private final String groupName;
	private final ConfluenceUser userSubject;

	private ContentPermission(String type, String groupName, ConfluenceUser userSubject) {
		this.type = type;
		this.groupName = groupName;
		this.userSubject = userSubject;
	}

	public static ContentPermission createGroupPermission(String type, String groupName) {
		return new ContentPermission(type, groupName, null);
	}

	public static ContentPermission createUserPermission(String type, ConfluenceUser user) {
		return new ContentPermission(type, null, user);
	}

	public String getType() {
		return type;
	}

	public boolean isGroupPermission() {
		return groupName != null;
	}

	public boolean isUserPermission() {
		return userSubject != null;
	}

	public String getGroupName() {
		return groupName;
	}

	public ConfluenceUser getUserSubject() {
		return userSubject;
	}

	public String getUserName() {
		return userSubject == null ? null : userSubject.getName();
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof ContentPermission)) {
			return false;
		}
		ContentPermission permission = (ContentPermission) other;
		return Objects.equals(type, permission.type) && Objects.equals(groupName, permission.groupName)
				&& Objects.equals(getUserName(), permission.getUserName());
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, groupName, getUserName());
	}

	@Override
	public String toString() {
		return type + " for " + (groupName != null ? "group " + groupName : "user " + getUserName());
	}
}
