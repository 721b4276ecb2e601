/*
 * Holds a named list of access permissions, storing the given list reference and returning it
 * unchanged from its getter.
 */
package com.bravelix.blueprintmaker.model;

import java.util.List;

public class Access {
	protected String name;
	protected List<AccessPermission> permissions;

	public Access(String name, List<AccessPermission> permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	public List<AccessPermission> getPermissions() {
		return permissions;
	}

	public String getName() {
		return name;
	}
}
