// Stand-in for Confluence: no part of the plug-in.
// A label as read from text: its name and namespace.
package com.atlassian.confluence.labels;

public class ParsedLabelName {

	private final String name;
	private final Namespace namespace;

	public ParsedLabelName(String name, Namespace namespace) {
		this.name = name;
		this.namespace = namespace;
	}

	public String getName() {
		return name;
	}

	public Namespace getNamespace() {
		return namespace;
	}
}
