// Stand-in for Confluence: no part of the plug-in.
// How content is saved: whether watchers are told and whether the last modifier is updated.
package com.atlassian.confluence.core;

public interface SaveContext {

	boolean isSuppressNotifications();

	void setSuppressNotifications(boolean suppressNotifications);

	boolean isUpdateLastModifier();

	void setUpdateLastModifier(boolean updateLastModifier);
}
