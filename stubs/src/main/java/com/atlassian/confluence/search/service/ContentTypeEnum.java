// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.service;

public enum ContentTypeEnum {
	PAGE, BLOG, ATTACHMENT, SPACE
}
