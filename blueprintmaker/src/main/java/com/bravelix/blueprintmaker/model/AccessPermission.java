/*
 * Describes one grant of space permissions to a user, a group or anonymous visitors. The kind is
 * decided by a case-insensitive match of the type string against the constants. The user and group
 * getters each call the Confluence lookup with the stored name, and they return null when the type
 * is of the other kind. A permission list holding only "ALL" is replaced at construction with
 * Confluence's full list of space permissions. The createGroup flag defaults to false.
 */
package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.Group;
import com.bravelix.core.confluence.Confluence;

import java.util.List;

public class AccessPermission {
	public static final String USER = "user";
	public static final String GROUP = "group";
	public static final String ANONYMOUS = "anonymous";
	public static final String ALL = "ALL";

	protected String type;
	protected String userOrGroup;
	protected List<String> permissions;
	protected boolean createGroup;

	public AccessPermission(String type, String userOrGroup,
			List<String> permissions) {
		this(type, userOrGroup, permissions, false);
	}

	public AccessPermission(String type, String userOrGroup,
			List<String> permissions, boolean createGroup) {
		this.type = type;
		this.userOrGroup = userOrGroup;
		setPermissions(permissions);
		this.createGroup = createGroup;
	}

	public Group getGroup() {
		return isGroupPermission() ? Confluence.getGroup(getUserOrGroup())
				: null;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public String getType() {
		return type;
	}

	public ConfluenceUser getUser() {
		return isUserPermission() ? Confluence
				.getConfluenceUser(getUserOrGroup()) : null;
	}

	public String getUserOrGroup() {
		return userOrGroup;
	}

	public boolean isAnonymousPermission() {
		return ANONYMOUS.equalsIgnoreCase(getType());
	}

	public boolean isCreateGroup() {
		return createGroup;
	}

	public boolean isGroupPermission() {
		return GROUP.equalsIgnoreCase(getType());
	}

	public boolean isUserPermission() {
		return USER.equalsIgnoreCase(getType());
	}

	/**
	 * The "ALL" match is case-sensitive and needs exactly one element, so ["all"] or ["ALL",
	 * "VIEW"] are stored as given. A null list throws NullPointerException here.
	 */
	protected void setPermissions(List<String> permissions) {
		// If "ALL", change to list of all permissions
		if (permissions.size() == 1 && permissions.get(0).equals(ALL)) {
			this.permissions = Confluence.allSpacePermissions();
		} else {
			this.permissions = permissions;
		}
	}
}
