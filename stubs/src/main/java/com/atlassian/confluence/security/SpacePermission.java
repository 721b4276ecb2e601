// Stand-in for Confluence: no part of the plug-in.
// A permission of a given type in a space (or, with no space, a global permission) for a group,
// a user, or anonymous users (neither group nor user).
package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class SpacePermission {

	public static final String VIEWSPACE_PERMISSION = "VIEWSPACE";
	public static final String EDITBLOG_PERMISSION = "EDITBLOG";
	public static final String REMOVEBLOG_PERMISSION = "REMOVEBLOG";
	public static final String SETSPACEPERMISSIONS_PERMISSION = "SETSPACEPERMISSIONS";

	/** The permission types that can be granted in a space. */
	public static final List<String> GENERIC_SPACE_PERMISSIONS = Collections.unmodifiableList(Arrays.asList(
			VIEWSPACE_PERMISSION, "EDITSPACE", "REMOVEOWNCONTENT", "REMOVEPAGE", EDITBLOG_PERMISSION,
			REMOVEBLOG_PERMISSION, "CREATEATTACHMENT", "REMOVEATTACHMENT", "COMMENT", "REMOVECOMMENT",
			"SETPAGEPERMISSIONS", "REMOVEMAIL", "EXPORTSPACE", SETSPACEPERMISSIONS_PERMISSION));

	private final String type;
	private final Space space;
	private final String group;
	private final ConfluenceUser userSubject;

	public SpacePermission(String type, Space space, String group, ConfluenceUser userSubject) {
		this.type = type;
		this.space = space;
		this.group = group;
		this.userSubject = userSubject;
	}

	/** A permission for the user; for anonymous users when the user is null. */
	public static SpacePermission createUserSpacePermission(String type, Space space, ConfluenceUser user) {
		return new SpacePermission(type, space, null, user);
	}

	public static SpacePermission createGroupSpacePermission(String type, Space space, String group) {
		return new SpacePermission(type, space, group, null);
	}

	public String getType() {
		return type;
	}

	public Space getSpace() {
		return space;
	}

	public String getGroup() {
		return group;
	}

	public ConfluenceUser getUserSubject() {
		return userSubject;
	}

	public boolean isGroupPermission() {
		return group != null;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof SpacePermission)) {
			return false;
		}
		SpacePermission permission = (SpacePermission) other;
		return Objects.equals(type, permission.type) && Objects.equals(spaceKey(), permission.spaceKey())
				&& Objects.equals(group, permission.group) && Objects.equals(userName(), permission.userName());
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, spaceKey(), group, userName());
	}

	private String spaceKey() {
		return space == null ? null : space.getKey();
	}

	private String userName() {
		return userSubject == null ? null : userSubject.getName();
	}

	@Override
	public String toString() {
		return type + " in " + (space == null ? "(global)" : space.getKey()) + " for "
				+ (group != null ? "group " + group : userSubject != null ? "user " + userSubject.getName() : "anonymous");
	}
}
