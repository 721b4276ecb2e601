// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.core;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.user.User;

import java.util.List;

public interface ContentPermissionManager {

	void addContentPermission(ContentPermission permission, ContentEntityObject content);

	void removeContentPermission(ContentPermission permission);

	/** Replaces the content's restrictions of the type by the given ones. */
	void setContentPermissions(List<ContentPermission> permissions, ContentEntityObject content, String type);

	/** The restrictions that the content gets from its ancestors. */
	List<ContentPermissionSet> getInheritedContentPermissionSets(ContentEntityObject content);

	boolean hasContentLevelPermission(User user, String permissionType, ContentEntityObject content);

	List<Page> getPermittedChildren(Page page, User user);

	boolean hasPermittedChildrenIgnoreInheritedPermissions(Page page, User user);
}
