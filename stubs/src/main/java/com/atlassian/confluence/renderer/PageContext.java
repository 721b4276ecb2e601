// Stand-in for Confluence: no part of the plug-in. The render context of a piece of content.
package com.atlassian.confluence.renderer;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.renderer.RenderContext;

public class PageContext extends RenderContext {

	private final ContentEntityObject entity;

	public PageContext(ContentEntityObject entity) {
		this.entity = entity;
	}

	public ContentEntityObject getEntity() {
		return entity;
	}
}
