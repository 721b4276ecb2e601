// Stand-in for Confluence: no part of the plug-in.
// The lasting key of a user (user names can change, keys do not).
package com.atlassian.sal.api.user;

import java.util.Objects;

public final class UserKey {

	private final String key;

	public UserKey(String key) {
		this.key = key;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof UserKey && Objects.equals(key, ((UserKey) other).key);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(key);
	}

	@Override
	public String toString() {
		return key;
	}
}
