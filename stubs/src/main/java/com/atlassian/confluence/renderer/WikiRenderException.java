// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.renderer;

public class WikiRenderException extends Exception {

	public WikiRenderException(String message) {
		super(message);
	}
}
