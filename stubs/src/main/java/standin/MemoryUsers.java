// Stand-in for Confluence: no part of the plug-in. Confluence's users and groups, kept in memory.
// A new user also joins the confluence-users group, as in Confluence.
package standin;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.atlassian.user.UserManager;
import com.atlassian.user.search.page.Pager;
import com.atlassian.user.search.query.EmailTermQuery;
import com.atlassian.user.search.query.TermQuery;
import com.opensymphony.module.propertyset.PropertySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemoryUsers implements UserAccessor, GroupManager, UserManager {

	private final Map<String, ConfluenceUser> users = new LinkedHashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, Set<String>> members = new LinkedHashMap<>();
	private final Map<String, PropertySet> propertySets = new HashMap<>();

	@Override
	public synchronized ConfluenceUser addUser(String username, String password, String email, String fullName,
			String[] groupNames) throws EntityException {
		if (users.containsKey(username)) {
			throw new EntityException("User " + username + " already exists");
		}
		ConfluenceUser user = new ConfluenceUser(new UserKey(username), username, fullName, email);
		users.put(username, user);
		passwords.put(username, password);
		addMembership(group(MemorySpaces.USERS_GROUP), user);
		for (String groupName : groupNames == null ? new String[0] : groupNames) {
			addMembership(group(groupName), user);
		}
		return user;
	}

	@Override
	public synchronized void alterPassword(User user, String password) throws EntityException {
		passwords.put(user.getName(), password);
	}

	@Override
	public synchronized ConfluenceUser getUserByName(String username) {
		return username == null ? null : users.get(username);
	}

	@Override
	public synchronized ConfluenceUser getExistingUserByKey(UserKey key) {
		for (ConfluenceUser user : users.values()) {
			if (user.getKey().equals(key)) {
				return user;
			}
		}
		return null;
	}

	@Override
	public synchronized List<User> findUsersAsList(TermQuery query) throws EntityException {
		List<User> found = new ArrayList<>();
		for (ConfluenceUser user : users.values()) {
			// Any query that is not an email query is compared with the full name here, and the
			// query's matching rule is ignored: only the whole term matches, ignoring case, where
			// Confluence can also match by prefix or substring.
			String value = query instanceof EmailTermQuery ? user.getEmail() : user.getFullName();
			if (value != null && value.equalsIgnoreCase(query.getTerm())) {
				found.add(user);
			}
		}
		return found;
	}

	@Override
	public synchronized List<String> getGroupNames(User user) {
		List<String> names = new ArrayList<>();
		for (Map.Entry<String, Set<String>> group : members.entrySet()) {
			if (user != null && group.getValue().contains(user.getName())) {
				names.add(group.getKey());
			}
		}
		return names;
	}

	@Override
	public synchronized List<ConfluenceUser> getMembers(Group group) {
		List<ConfluenceUser> found = new ArrayList<>();
		for (String name : members.getOrDefault(group.getName(), Set.of())) {
			found.add(users.get(name));
		}
		return found;
	}

	@Override
	public synchronized boolean hasMembership(Group group, User user) {
		return group != null && user != null && members.getOrDefault(group.getName(), Set.of()).contains(user.getName());
	}

	@Override
	public boolean isDeactivated(User user) {
		// Never reports a user as deactivated, whereas Confluence does for deactivated accounts.
		return false;
	}

	@Override
	public ConfluenceUserPreferences getConfluenceUserPreferences(User user) {
		// Gives new default preferences on every call, whatever the user.
		return new ConfluenceUserPreferences();
	}

	@Override
	public synchronized PropertySet getPropertySet(ConfluenceUser user) {
		return propertySets.computeIfAbsent(user.getName(), name -> MemoryProperties.newPropertySet());
	}

	@Override
	public ProfilePictureInfo getUserProfilePicture(User user) {
		// Always the default picture path, even for a user who has set a profile picture, unlike
		// Confluence.
		return new ProfilePictureInfo("/images/icons/profilepics/default.svg");
	}

	@Override
	public synchronized Group getGroup(String groupName) throws EntityException {
		return members.containsKey(groupName) ? group(groupName) : null;
	}

	@Override
	public synchronized Group createGroup(String groupName) throws EntityException {
		if (members.containsKey(groupName)) {
			throw new EntityException("Group " + groupName + " already exists");
		}
		return group(groupName);
	}

	@Override
	public synchronized void addMembership(Group group, User user) throws EntityException {
		members.computeIfAbsent(group.getName(), name -> new LinkedHashSet<>()).add(user.getName());
	}

	@Override
	public synchronized void removeMembership(Group group, User user) throws EntityException {
		members.getOrDefault(group.getName(), new LinkedHashSet<>()).remove(user.getName());
	}

	@Override
	public synchronized Pager<String> getMemberNames(Group group) throws EntityException {
		return pager(new ArrayList<>(members.getOrDefault(group.getName(), Set.of())));
	}

	@Override
	public Pager<String> getLocalMemberNames(Group group) throws EntityException {
		return getMemberNames(group);
	}

	/** No external user directory in the stand-in: no external members. */
	@Override
	public Pager<String> getExternalMemberNames(Group group) throws EntityException {
		return pager(new ArrayList<>());
	}

	protected Group group(String groupName) {
		members.computeIfAbsent(groupName, name -> new LinkedHashSet<>());
		return new NamedGroup(groupName);
	}

	protected static <T> Pager<T> pager(List<T> items) {
		return new Pager<T>() {
			@Override
			public boolean isEmpty() {
				return items.isEmpty();
			}

			@Override
			public Iterator<T> iterator() {
				return items.iterator();
			}
		};
	}

	/** A group, known by its name. */
	public static class NamedGroup implements Group {
		private final String name;

		public NamedGroup(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof Group && name.equals(((Group) other).getName());
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
