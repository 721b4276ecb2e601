// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.user.impl;

import com.atlassian.user.User;

import java.util.Objects;

public class DefaultUser implements User {

	private final String name;
	private final String fullName;
	private final String email;

	public DefaultUser(String name, String fullName, String email) {
		this.name = name;
		this.fullName = fullName;
		this.email = email;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public String getEmail() {
		return email;
	}

	/** Users are equal when they have the same user name. */
	@Override
	public boolean equals(Object other) {
		return other instanceof User && Objects.equals(name, ((User) other).getName());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
