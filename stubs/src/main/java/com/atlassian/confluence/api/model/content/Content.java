// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.api.model.content;

import com.atlassian.confluence.api.model.content.id.ContentId;

/**
 * Keeps only the id, unlike the Confluence API Content, which also carries type, title, space and
 * body.
 */
public class Content {
	private final ContentId id;

	private Content(ContentBuilder builder) {
		this.id = builder.id;
	}

	public static ContentBuilder builder() {
		return new ContentBuilder();
	}

	public ContentId getId() {
		return id;
	}

	public static class ContentBuilder {
		private ContentId id;

		public ContentBuilder id(ContentId id) {
			this.id = id;
			return this;
		}

		public Content build() {
			return new Content(this);
		}
	}
}
