// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.api.model.content;

public enum ContentType {
	PAGE
}
