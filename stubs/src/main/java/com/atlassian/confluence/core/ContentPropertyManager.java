// Stand-in for Confluence: no part of the plug-in.
// Keeps string properties (short values) and text properties (long values) of content.
package com.atlassian.confluence.core;

public interface ContentPropertyManager {

	String getStringProperty(ContentEntityObject content, String key);

	void setStringProperty(ContentEntityObject content, String key, String value);

	String getTextProperty(ContentEntityObject content, String key);

	void setTextProperty(ContentEntityObject content, String key, String value);

	void removeProperty(ContentEntityObject content, String key);
}
