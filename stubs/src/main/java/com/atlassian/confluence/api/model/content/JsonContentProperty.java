// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.api.model.content;

import com.atlassian.confluence.api.model.JsonString;
import com.atlassian.confluence.api.model.reference.Reference;

public class JsonContentProperty {
	private final Reference<Content> content;
	private final String key;
	private final JsonString value;
	private final Version version;

	private JsonContentProperty(ContentPropertyBuilder builder) {
		this.content = builder.content;
		this.key = builder.key;
		this.value = builder.value;
		this.version = builder.version;
	}

	public static ContentPropertyBuilder builder() {
		return new ContentPropertyBuilder();
	}

	public Reference<Content> getContent() {
		return content;
	}

	public String getKey() {
		return key;
	}

	public JsonString getValue() {
		return value;
	}

	public Version getVersion() {
		return version;
	}

	/**
	 * Unlike the Confluence API builder, this one has no id setter, and the property it builds has
	 * no id.
	 */
	public static class ContentPropertyBuilder {
		private Reference<Content> content;
		private String key;
		private JsonString value;
		private Version version;

		public ContentPropertyBuilder content(Reference<Content> content) {
			this.content = content;
			return this;
		}

		public ContentPropertyBuilder key(String key) {
			this.key = key;
			return this;
		}

		public ContentPropertyBuilder value(JsonString value) {
			this.value = value;
			return this;
		}

		public ContentPropertyBuilder version(Version version) {
			this.version = version;
			return this;
		}

		public JsonContentProperty build() {
			return new JsonContentProperty(this);
		}
	}
}
