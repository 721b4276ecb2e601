// Stand-in for Confluence: no part of the plug-in.
// The user on whose behalf the current thread works (null for anonymous).
package com.atlassian.confluence.user;

public class AuthenticatedUserThreadLocal {

	private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<>();

	public static ConfluenceUser get() {
		return USER.get();
	}

	public static void set(ConfluenceUser user) {
		if (user == null) {
			USER.remove();
		} else {
			USER.set(user);
		}
	}
}
