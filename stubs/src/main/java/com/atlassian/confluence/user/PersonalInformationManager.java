// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.user;

import com.atlassian.user.User;

public interface PersonalInformationManager {

	PersonalInformation getOrCreatePersonalInformation(User user);
}
