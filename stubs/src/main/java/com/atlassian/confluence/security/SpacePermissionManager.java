// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.security;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.Group;
import com.atlassian.user.User;

import java.util.Collection;
import java.util.List;

public interface SpacePermissionManager {

	/** Whether the user (anonymous when null) has the permission type in the space. */
	boolean hasPermission(String permissionType, Space space, User user);

	boolean permissionExists(SpacePermission permission);

	void savePermission(SpacePermission permission);

	List<SpacePermission> getGlobalPermissions(String permissionType);

	Collection<Group> getGroupsWithPermissions(Space space);

	Collection<User> getUsersWithPermissions(Space space);
}
