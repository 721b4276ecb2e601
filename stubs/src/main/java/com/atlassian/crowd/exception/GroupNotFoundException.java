// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.crowd.exception;

public class GroupNotFoundException extends Exception {

	public GroupNotFoundException(String message) {
		super(message);
	}
}
