// Stand-in for Confluence: no part of the plug-in.
// A user's watch on a piece of content or on a space.
package com.atlassian.confluence.mail.notification;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.user.User;

public class Notification {

	private final User receiver;
	private final ContentEntityObject content;
	private final String spaceKey;

	public Notification(User receiver, ContentEntityObject content, String spaceKey) {
		this.receiver = receiver;
		this.content = content;
		this.spaceKey = spaceKey;
	}

	/** The watched content, or null for a space watch. */
	public ContentEntityObject getContent() {
		return content;
	}

	/** The watched space's key, or null for a content watch. */
	public String getSpaceKey() {
		return spaceKey;
	}
}
