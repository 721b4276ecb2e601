// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class Comment extends ContentEntityObject {

	private ContentEntityObject container;

	@Override
	public String getType() {
		return "comment";
	}

	/** The content the comment is on. */
	public ContentEntityObject getContainer() {
		return container;
	}

	public void setContainer(ContentEntityObject container) {
		this.container = container;
	}

	@Override
	public String getUrlPath() {
		return container == null ? super.getUrlPath()
				: container.getUrlPath() + (container.getUrlPath().contains("?") ? "&" : "?")
						+ "focusedCommentId=" + getId() + "#comment-" + getId();
	}
}
