// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.like;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.user.User;

public interface LikeManager {

	void addLike(ContentEntityObject content, User user);

	void removeLike(ContentEntityObject content, User user);

	boolean hasLike(ContentEntityObject content, User user);
}
