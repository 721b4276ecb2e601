// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.bonnie.search.extractor.util;

public class LimitReachedException extends RuntimeException {
	public LimitReachedException(String message) {
		super(message);
	}
}
