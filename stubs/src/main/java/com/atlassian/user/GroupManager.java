// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.user;

import com.atlassian.user.search.page.Pager;

public interface GroupManager {

	/** The group with the name, or null. */
	Group getGroup(String groupName) throws EntityException;

	Group createGroup(String groupName) throws EntityException;

	void addMembership(Group group, User user) throws EntityException;

	void removeMembership(Group group, User user) throws EntityException;

	/** The names of all members of the group. */
	Pager<String> getMemberNames(Group group) throws EntityException;

	Pager<String> getLocalMemberNames(Group group) throws EntityException;

	Pager<String> getExternalMemberNames(Group group) throws EntityException;
}
