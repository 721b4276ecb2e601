// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.security;

public enum Permission {
	VIEW,
	EDIT,
	EXPORT,
	REMOVE,
	SET_PERMISSIONS,
	ADMINISTER
}
