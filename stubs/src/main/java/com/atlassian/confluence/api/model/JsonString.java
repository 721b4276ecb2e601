// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.api.model;

/** A JSON value held as its text. */
public class JsonString {
	private final String value;

	public JsonString(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
