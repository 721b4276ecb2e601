// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class Draft extends ContentEntityObject {

	@Override
	public String getType() {
		return "draft";
	}
}
