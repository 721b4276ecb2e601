// Stand-in for Confluence: no part of the plug-in.
// A label: a name in a namespace; personal labels belong to a user.
package com.atlassian.confluence.labels;

import com.atlassian.user.User;

import java.util.Objects;

public class Label implements DisplayableLabel {

	private final String name;
	private final Namespace namespace;
	private final User owner;

	public Label(String name) {
		this(name, Namespace.GLOBAL, null);
	}

	public Label(String name, Namespace namespace, User owner) {
		this.name = name;
		this.namespace = namespace == null ? Namespace.GLOBAL : namespace;
		this.owner = owner;
	}

	public String getName() {
		return name;
	}

	public Namespace getNamespace() {
		return namespace;
	}

	/** The user a personal label belongs to, otherwise null. */
	public User getOwner() {
		return owner;
	}

	/** The label as written: the name, with the namespace prefix unless the label is global. */
	@Override
	public String getRealTitle() {
		return namespace == Namespace.GLOBAL ? name : namespace.getPrefix() + ":" + name;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Label)) {
			return false;
		}
		Label label = (Label) other;
		return namespace == label.namespace && Objects.equals(name, label.name)
				&& Objects.equals(ownerName(), label.ownerName());
	}

	@Override
	public int hashCode() {
		return Objects.hash(namespace.getPrefix(), name, ownerName());
	}

	private String ownerName() {
		return owner == null ? null : owner.getName();
	}

	@Override
	public String toString() {
		return getRealTitle();
	}
}
