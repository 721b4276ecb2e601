// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.core;

public class DefaultSaveContext implements SaveContext {

	private boolean suppressNotifications;
	private boolean updateLastModifier;
	private boolean suppressEvents;

	public DefaultSaveContext(boolean suppressNotifications, boolean updateLastModifier, boolean suppressEvents) {
		this.suppressNotifications = suppressNotifications;
		this.updateLastModifier = updateLastModifier;
		this.suppressEvents = suppressEvents;
	}

	@Override
	public boolean isSuppressNotifications() {
		return suppressNotifications;
	}

	@Override
	public void setSuppressNotifications(boolean suppressNotifications) {
		this.suppressNotifications = suppressNotifications;
	}

	@Override
	public boolean isUpdateLastModifier() {
		return updateLastModifier;
	}

	@Override
	public void setUpdateLastModifier(boolean updateLastModifier) {
		this.updateLastModifier = updateLastModifier;
	}

	public boolean isSuppressEvents() {
		return suppressEvents;
	}
}
