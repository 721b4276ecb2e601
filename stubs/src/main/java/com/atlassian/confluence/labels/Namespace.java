// Stand-in for Confluence: no part of the plug-in.
// The kind of a label: global (no prefix), personal ("my:") or team, that is space category ("team:").
package com.atlassian.confluence.labels;

public final class Namespace {

	public static final Namespace GLOBAL = new Namespace("global");
	public static final Namespace PERSONAL = new Namespace("my");
	public static final Namespace TEAM = new Namespace("team");

	private final String prefix;

	private Namespace(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	static Namespace forPrefix(String prefix) {
		for (Namespace namespace : new Namespace[] { GLOBAL, PERSONAL, TEAM }) {
			if (namespace.prefix.equalsIgnoreCase(prefix)) {
				return namespace;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return prefix;
	}
}
