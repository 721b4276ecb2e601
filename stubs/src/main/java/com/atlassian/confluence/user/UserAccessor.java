// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.user;

import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.User;
import com.atlassian.user.search.query.TermQuery;
import com.opensymphony.module.propertyset.PropertySet;

import java.util.List;

public interface UserAccessor {

	/** Creates the user and makes it a member of the groups. */
	ConfluenceUser addUser(String username, String password, String email, String fullName, String[] groupNames)
			throws EntityException;

	void alterPassword(User user, String password) throws EntityException;

	/** The user with the name, or null. */
	ConfluenceUser getUserByName(String username);

	/** The user with the key, or null. */
	ConfluenceUser getExistingUserByKey(UserKey key);

	List<User> findUsersAsList(TermQuery query) throws EntityException;

	List<String> getGroupNames(User user);

	List<ConfluenceUser> getMembers(Group group);

	boolean hasMembership(Group group, User user);

	boolean isDeactivated(User user);

	ConfluenceUserPreferences getConfluenceUserPreferences(User user);

	/** The user's own settings. */
	PropertySet getPropertySet(ConfluenceUser user);

	ProfilePictureInfo getUserProfilePicture(User user);
}
