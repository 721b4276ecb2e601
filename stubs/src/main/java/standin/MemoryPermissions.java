// Stand-in for Confluence: no part of the plug-in. Confluence's permissions: global and space
// permissions for users, groups and anonymous users, and the view and edit restrictions of
// content (a page also inherits the view restrictions of its ancestors). Confluence
// administrators are the members of confluence-administrators; they hold every global
// permission, while space permissions hold only as granted.
package standin;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.Group;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MemoryPermissions implements PermissionManager, SpacePermissionManager, ContentPermissionManager {

	public static final String ADMINISTRATORS_GROUP = "confluence-administrators";
	public static final String CREATESPACE_PERMISSION = "CREATESPACE";
	public static final String VIEW = "View";
	public static final String EDIT = "Edit";

	private final List<SpacePermission> globalPermissions = new ArrayList<>();

	public MemoryPermissions() {
		globalPermissions.add(SpacePermission.createGroupSpacePermission(CREATESPACE_PERMISSION, null, MemorySpaces.USERS_GROUP));
	}

	// Global and object permissions

	@Override
	public boolean hasPermission(User user, Permission permission, Object target) {
		if (target == TARGET_APPLICATION || target == TARGET_SYSTEM) {
			// Viewing the application is open to every logged-in user and never to an anonymous
			// one; this stub checks no use-Confluence global permission, which Confluence does.
			return permission == Permission.VIEW ? user != null : isConfluenceAdministrator(user);
		}
		if (target instanceof Space) {
			return hasPermission(spacePermissionType(permission, false), (Space) target, user);
		}
		if (target instanceof ContentEntityObject) {
			ContentEntityObject ceo = container((ContentEntityObject) target);
			Space space = spaceOf(ceo);
			if (space == null || !hasPermission(SpacePermission.VIEWSPACE_PERMISSION, space, user)
					|| !hasContentLevelPermission(user, VIEW, ceo)) {
				return false;
			}
			if (permission == Permission.VIEW) {
				return true;
			}
			boolean editable = permission != Permission.EDIT || hasContentLevelPermission(user, EDIT, ceo);
			return editable && hasPermission(spacePermissionType(permission, ceo instanceof BlogPost), space, user);
		}
		return false;
	}

	@Override
	public boolean hasPermissionNoExemptions(User user, Permission permission, Object target) {
		return hasPermission(user, permission, target);
	}

	@Override
	public boolean hasCreatePermission(User user, Object container, Class<?> contentType) {
		if (container == TARGET_APPLICATION) {
			return isConfluenceAdministrator(user) || hasGlobalPermission(CREATESPACE_PERMISSION, user);
		}
		if (container instanceof Space) {
			String type = BlogPost.class.isAssignableFrom(contentType) ? SpacePermission.EDITBLOG_PERMISSION
					: Attachment.class.isAssignableFrom(contentType) ? "CREATEATTACHMENT"
					: Comment.class.isAssignableFrom(contentType) ? "COMMENT" : "EDITSPACE";
			return hasPermission(type, (Space) container, user);
		}
		if (container instanceof ContentEntityObject) {
			return hasPermission(user, Permission.EDIT, container);
		}
		return user != null;
	}

	@Override
	public boolean isConfluenceAdministrator(User user) {
		return user != null && users().getGroupNames(user).contains(ADMINISTRATORS_GROUP);
	}

	@Override
	public <T> List<T> getPermittedEntities(User user, Permission permission, List<T> entities) {
		List<T> permitted = new ArrayList<>();
		for (T entity : entities) {
			if (hasPermission(user, permission, entity)) {
				permitted.add(entity);
			}
		}
		return permitted;
	}

	// Space permissions

	@Override
	public boolean hasPermission(String permissionType, Space space, User user) {
		if (space == null) {
			return hasGlobalPermission(permissionType, user);
		}
		for (SpacePermission permission : new ArrayList<>(space.getPermissions())) {
			if (permission.getType().equals(permissionType) && appliesTo(permission, user)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized boolean permissionExists(SpacePermission permission) {
		return permission.getSpace() == null ? globalPermissions.contains(permission)
				: permission.getSpace().getPermissions().contains(permission);
	}

	@Override
	public synchronized void savePermission(SpacePermission permission) {
		if (permissionExists(permission)) {
			return;
		}
		if (permission.getSpace() == null) {
			globalPermissions.add(permission);
		} else {
			permission.getSpace().addPermission(permission);
		}
	}

	@Override
	public synchronized List<SpacePermission> getGlobalPermissions(String permissionType) {
		List<SpacePermission> found = new ArrayList<>();
		for (SpacePermission permission : globalPermissions) {
			if (permission.getType().equals(permissionType)) {
				found.add(permission);
			}
		}
		return found;
	}

	@Override
	public Collection<Group> getGroupsWithPermissions(Space space) {
		Set<Group> groups = new LinkedHashSet<>();
		for (SpacePermission permission : space.getPermissions()) {
			if (permission.isGroupPermission()) {
				groups.add(new MemoryUsers.NamedGroup(permission.getGroup()));
			}
		}
		return groups;
	}

	@Override
	public Collection<User> getUsersWithPermissions(Space space) {
		Set<User> found = new LinkedHashSet<>();
		for (SpacePermission permission : space.getPermissions()) {
			if (permission.getUserSubject() != null) {
				found.add(permission.getUserSubject());
			}
		}
		return found;
	}

	// Content restrictions

	@Override
	public void addContentPermission(ContentPermission permission, ContentEntityObject ceo) {
		ceo.addContentPermission(permission);
	}

	@Override
	public void removeContentPermission(ContentPermission permission) {
		MemoryPages pages = (MemoryPages) ContainerManager.getComponent("pageManager");
		for (ContentEntityObject ceo : pages.getAllContent()) {
			ceo.removeContentPermission(permission);
		}
	}

	@Override
	public void setContentPermissions(List<ContentPermission> permissions, ContentEntityObject ceo, String type) {
		ContentPermissionSet existing = ceo.getContentPermissionSet(type);
		if (existing != null) {
			for (ContentPermission permission : existing.getAllExcept(List.of())) {
				ceo.removeContentPermission(permission);
			}
		}
		for (ContentPermission permission : permissions) {
			ceo.addContentPermission(permission.isGroupPermission()
					? ContentPermission.createGroupPermission(type, permission.getGroupName())
					: ContentPermission.createUserPermission(type, permission.getUserSubject()));
		}
	}

	@Override
	public List<ContentPermissionSet> getInheritedContentPermissionSets(ContentEntityObject ceo) {
		List<ContentPermissionSet> inherited = new ArrayList<>();
		if (ceo instanceof Page) {
			for (Page ancestor : ((Page) ceo).getAncestors()) {
				if (ancestor.hasPermissions(VIEW)) {
					inherited.add(ancestor.getContentPermissionSet(VIEW));
				}
			}
		}
		return inherited;
	}

	@Override
	public boolean hasContentLevelPermission(User user, String permissionType, ContentEntityObject ceo) {
		if (!letsThrough(ceo.getContentPermissionSet(permissionType), user)) {
			return false;
		}
		if (VIEW.equals(permissionType)) {
			for (ContentPermissionSet set : getInheritedContentPermissionSets(ceo)) {
				if (!letsThrough(set, user)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public List<Page> getPermittedChildren(Page page, User user) {
		List<Page> permitted = new ArrayList<>();
		for (Page child : page.getChildren()) {
			if (!child.isDeleted() && hasContentLevelPermission(user, VIEW, child)) {
				permitted.add(child);
			}
		}
		return permitted;
	}

	@Override
	public boolean hasPermittedChildrenIgnoreInheritedPermissions(Page page, User user) {
		for (Page child : page.getChildren()) {
			if (!child.isDeleted() && letsThrough(child.getContentPermissionSet(VIEW), user)) {
				return true;
			}
		}
		return false;
	}

	protected boolean letsThrough(ContentPermissionSet set, User user) {
		if (set == null || set.isEmpty()) {
			return true;
		}
		if (user == null) {
			return false;
		}
		List<String> groups = users().getGroupNames(user);
		for (ContentPermission permission : set) {
			if (permission.isUserPermission() ? user.getName().equals(permission.getUserName())
					: groups.contains(permission.getGroupName())) {
				return true;
			}
		}
		return false;
	}

	protected synchronized boolean hasGlobalPermission(String permissionType, User user) {
		for (SpacePermission permission : globalPermissions) {
			if (permission.getType().equals(permissionType) && appliesTo(permission, user)) {
				return true;
			}
		}
		return false;
	}

	/** A user permission applies to its user, a group permission to the members, an anonymous one to all. */
	protected boolean appliesTo(SpacePermission permission, User user) {
		if (permission.getUserSubject() != null) {
			return user != null && permission.getUserSubject().getName().equals(user.getName());
		}
		if (permission.isGroupPermission()) {
			return user != null && users().getGroupNames(user).contains(permission.getGroup());
		}
		return true;
	}

	protected static String spacePermissionType(Permission permission, boolean blogPost) {
		switch (permission) {
		case VIEW:
			return SpacePermission.VIEWSPACE_PERMISSION;
		case EDIT:
			return blogPost ? SpacePermission.EDITBLOG_PERMISSION : "EDITSPACE";
		case REMOVE:
			return blogPost ? SpacePermission.REMOVEBLOG_PERMISSION : "REMOVEPAGE";
		case EXPORT:
			return "EXPORTSPACE";
		case SET_PERMISSIONS:
			return "SETPAGEPERMISSIONS";
		default:
			return SpacePermission.SETSPACEPERMISSIONS_PERMISSION;
		}
	}

	/** Attachments and comments take the permissions of the content they belong to. */
	protected static ContentEntityObject container(ContentEntityObject ceo) {
		if (ceo instanceof Attachment && ((Attachment) ceo).getContainer() != null) {
			return container(((Attachment) ceo).getContainer());
		}
		return ceo;
	}

	protected static Space spaceOf(ContentEntityObject ceo) {
		if (ceo instanceof AbstractPage) {
			return ((AbstractPage) ceo).getSpace();
		}
		return ceo instanceof SpaceDescription ? ((SpaceDescription) ceo).getSpace() : null;
	}

	protected static UserAccessor users() {
		return (UserAccessor) ContainerManager.getComponent("userAccessor");
	}
}
