// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.mail;

public class MailException extends Exception {

	public MailException(String message) {
		super(message);
	}

	public MailException(String message, Throwable cause) {
		super(message, cause);
	}
}
