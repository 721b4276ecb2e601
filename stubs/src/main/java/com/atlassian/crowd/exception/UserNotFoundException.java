// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.crowd.exception;

public class UserNotFoundException extends Exception {

	public UserNotFoundException(String message) {
		super(message);
	}
}
