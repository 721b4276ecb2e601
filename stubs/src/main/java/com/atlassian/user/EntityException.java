// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.user;

public class EntityException extends Exception {

	public EntityException() {
	}

	public EntityException(String message) {
		super(message);
	}
}
