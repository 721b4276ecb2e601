// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.security;

import com.atlassian.user.User;

import java.util.List;

public interface PermissionManager {

	/** The target of the permissions on the application as a whole (e.g. creating spaces). */
	Object TARGET_APPLICATION = "TARGET_APPLICATION";

	/** The target of the permissions on the system (system administration). */
	Object TARGET_SYSTEM = "TARGET_SYSTEM";

	boolean hasPermission(User user, Permission permission, Object target);

	boolean hasPermissionNoExemptions(User user, Permission permission, Object target);

	/** Whether the user may create content of the type (Page.class, Space.class...) in the container. */
	boolean hasCreatePermission(User user, Object container, Class<?> contentType);

	boolean isConfluenceAdministrator(User user);

	/** The entities the user has the permission on, in their order. */
	<T> List<T> getPermittedEntities(User user, Permission permission, List<T> entities);
}
