// Stand-in for Confluence: no part of the plug-in. Confluence's gate keeper: the download paths
// that each user has been let through to.
package standin;

import com.atlassian.confluence.security.GateKeeper;
import com.atlassian.user.User;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HostGateKeeper implements GateKeeper {

	private final Map<String, Set<String>> keys = new HashMap<>();

	@Override
	public synchronized void addKey(String path, User user) {
		keys.computeIfAbsent(path, p -> new HashSet<>()).add(user == null ? "" : user.getName());
	}

	/** Whether the user was let through to the path, for the console host. */
	public synchronized boolean isAllowed(String path, User user) {
		return keys.getOrDefault(path, Set.of()).contains(user == null ? "" : user.getName());
	}
}
