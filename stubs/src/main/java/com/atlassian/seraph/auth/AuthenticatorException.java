// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.seraph.auth;

public class AuthenticatorException extends Exception {
	public AuthenticatorException(String message) {
		super(message);
	}
}
