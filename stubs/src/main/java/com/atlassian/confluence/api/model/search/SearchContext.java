// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.api.model.search;

import com.atlassian.confluence.api.model.content.id.ContentId;

public class SearchContext {
	private final String spaceKey;
	private final ContentId contentId;

	private SearchContext(String spaceKey, ContentId contentId) {
		this.spaceKey = spaceKey;
		this.contentId = contentId;
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public ContentId getContentId() {
		return contentId;
	}

	public static class Builder {
		private String spaceKey;
		private ContentId contentId;

		public Builder spaceKey(String spaceKey) {
			this.spaceKey = spaceKey;
			return this;
		}

		public Builder contentId(ContentId contentId) {
			this.contentId = contentId;
			return this;
		}

		public SearchContext build() {
			return new SearchContext(spaceKey, contentId);
		}
	}
}
