// Stand-in for Confluence: no part of the plug-in.
// The common part of pages and blog posts: content that lives in a space.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.spaces.Space;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class AbstractPage extends ContentEntityObject {

	private static final int EXCERPT_LENGTH = 255;

	private Space space;

	public Space getSpace() {
		return space;
	}

	public void setSpace(Space space) {
		this.space = space;
	}

	public String getSpaceKey() {
		return space == null ? null : space.getKey();
	}

	public ContentId getContentId() {
		return ContentId.of(ContentType.PAGE, getId());
	}

	/** This page itself: the content that notifications and events refer to. */
	public ContentEntityObject getEntity() {
		return this;
	}

	/** The start of the body's text. */
	public String getExcerpt() {
		String text = getBodyAsStringWithoutMarkup();
		return text.length() <= EXCERPT_LENGTH ? text : text.substring(0, EXCERPT_LENGTH);
	}

	/** The version number of the version before this one, 0 for the first version. */
	public int getPreviousVersion() {
		return Math.max(getVersion() - 1, 0);
	}

	public PageContext toPageContext() {
		return new PageContext(this);
	}

	protected static String encode(String text) {
		try {
			return URLEncoder.encode(text == null ? "" : text, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
