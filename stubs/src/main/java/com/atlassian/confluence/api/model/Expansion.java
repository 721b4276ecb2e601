// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.api.model;

public class Expansion {
	private final String propertyName;

	public Expansion(String propertyName) {
		this.propertyName = propertyName;
	}
}
