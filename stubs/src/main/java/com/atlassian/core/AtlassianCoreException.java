// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.core;

public class AtlassianCoreException extends Exception {

	public AtlassianCoreException(String message) {
		super(message);
	}

	public AtlassianCoreException(String message, Throwable cause) {
		super(message, cause);
	}
}
