// Stand-in for Confluence: no part of the plug-in. An i18n key with its arguments.
package com.atlassian.confluence.util.i18n;

public class Message {

	private final String key;
	private final Object[] arguments;

	public Message(String key, Object... arguments) {
		this.key = key;
		this.arguments = arguments;
	}

	public String getKey() {
		return key;
	}

	public Object[] getArguments() {
		return arguments;
	}
}
