// Stand-in for Confluence: no part of the plug-in.
// The restrictions of one type ("View" or "Edit") on one piece of content.
package com.atlassian.confluence.security;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ContentPermissionSet implements Iterable<ContentPermission> {

	private final String type;
	private final ContentEntityObject owningContent;
	private final List<ContentPermission> permissions = new ArrayList<>();

	public ContentPermissionSet(String type, ContentEntityObject owningContent) {
		this.type = type;
		this.owningContent = owningContent;
	}

	public String getType() {
		return type;
	}

	/**
	 * Duplicates are skipped here by equals, which compares only the type, the group name and the
	 * user name. Unlike Confluence, this stub does not link the added permission back to this set,
	 * so the permission does not know which set owns it.
	 */
	public void addContentPermission(ContentPermission permission) {
		if (!permissions.contains(permission)) {
			permissions.add(permission);
		}
	}

	public void removeContentPermission(ContentPermission permission) {
		permissions.remove(permission);
	}

	public boolean isEmpty() {
		return permissions.isEmpty();
	}

	@Override
	public Iterator<ContentPermission> iterator() {
		return new ArrayList<>(permissions).iterator();
	}

	/** The permissions of the set but the given ones. */
	public List<ContentPermission> getAllExcept(Collection<ContentPermission> exclusions) {
		List<ContentPermission> result = new ArrayList<>(permissions);
		result.removeAll(exclusions);
		return result;
	}

	public List<String> getGroupNames() {
		List<String> names = new ArrayList<>();
		for (ContentPermission permission : permissions) {
			if (permission.isGroupPermission()) {
				names.add(permission.getGroupName());
			}
		}
		return names;
	}

	public List<String> getUserNames() {
		List<String> names = new ArrayList<>();
		for (ContentPermission permission : permissions) {
			if (permission.isUserPermission()) {
				names.add(permission.getUserName());
			}
		}
		return names;
	}
}
