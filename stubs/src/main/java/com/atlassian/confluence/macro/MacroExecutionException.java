// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.macro;

public class MacroExecutionException extends Exception {

	public MacroExecutionException(String message) {
		super(message);
	}

	public MacroExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
