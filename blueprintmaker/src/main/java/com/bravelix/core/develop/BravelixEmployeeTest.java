/*
 * Decides whether a user counts as an employee by email address: the address must be set and,
 * lowercased, end with the domain constant. A null user or an unset email gives false.
 */
package com.bravelix.core.develop;

import com.atlassian.confluence.user.ConfluenceUser;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixString;

public class BravelixEmployeeTest {

	public static final String BRAVELIX_EMAIL_DOMAIN = "@bravelix.com";

	/**
	 * Return true if the current user is a Bravelix employee.
	 */
	public static boolean isBravelixEmployee() {
		return isBravelixEmployee(Confluence.getConfluenceUser());
	}

	public static boolean isBravelixEmployee(ConfluenceUser confluenceUser) {
		return confluenceUser != null && BravelixString.isSet(confluenceUser.getEmail())
				&& confluenceUser.getEmail().toLowerCase().endsWith(BRAVELIX_EMAIL_DOMAIN);
	}
}
