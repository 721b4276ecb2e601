// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.api.model.content.id;

import com.atlassian.confluence.api.model.content.ContentType;

public class ContentId {
	private final ContentType type;
	private final long id;

	private ContentId(ContentType type, long id) {
		this.type = type;
		this.id = id;
	}

	public static ContentId of(ContentType type, long id) {
		return new ContentId(type, id);
	}

	public ContentType getType() {
		return type;
	}

	public long asLong() {
		return id;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ContentId && ((ContentId) other).type == type && ((ContentId) other).id == id;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(id);
	}

	@Override
	public String toString() {
		return type + ":" + id;
	}
}
