// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.spring.container;

public class ComponentNotFoundException extends RuntimeException {
	public ComponentNotFoundException(String message) {
		super(message);
	}
}
