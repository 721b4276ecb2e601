// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.languages;

import com.atlassian.user.User;

import java.util.Locale;

public interface LocaleManager {

	Locale getLocale(User user);
}
