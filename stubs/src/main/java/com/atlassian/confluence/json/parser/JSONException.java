// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.json.parser;

public class JSONException extends Exception {

	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
