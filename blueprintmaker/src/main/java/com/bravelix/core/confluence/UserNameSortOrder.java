/*
 * Sorts users alphabetically without regard to case, by full name or by user name when the full
 * name is null; users whose names compare equal are then ordered by user name.
 */
package com.bravelix.core.confluence;

import com.atlassian.user.User;

import java.util.Comparator;

/**
 * Orders users by full name, ignoring case, then by user name.
 */
public class UserNameSortOrder implements Comparator<User> {

	@Override
	public int compare(User user1, User user2) {
		int byFullName = String.CASE_INSENSITIVE_ORDER.compare(nameOf(user1.getFullName(), user1), nameOf(user2.getFullName(), user2));
		return byFullName != 0 ? byFullName : String.CASE_INSENSITIVE_ORDER.compare(user1.getName(), user2.getName());
	}

	protected String nameOf(String fullName, User user) {
		return fullName == null ? user.getName() : fullName;
	}
}
