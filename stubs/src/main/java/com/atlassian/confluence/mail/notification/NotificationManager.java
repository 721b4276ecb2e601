// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.mail.notification;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.user.User;

public interface NotificationManager {

	void addContentNotification(User user, ContentEntityObject content);

	/** The user's watch on the content, or null. */
	Notification getNotificationByUserAndContent(User user, ContentEntityObject content);

	/** The user's watch on the space, or null. */
	Notification getNotificationByUserAndSpace(User user, String spaceKey);
}
