// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.user.history;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.List;

public class UserHistoryHelper {

	private final ConfluenceUser user;
	private final ContentEntityManager contentEntityManager;
	private final PermissionManager permissionManager;

	public UserHistoryHelper(ConfluenceUser user, ContentEntityManager contentEntityManager,
			PermissionManager permissionManager) {
		this.user = user;
		this.contentEntityManager = contentEntityManager;
		this.permissionManager = permissionManager;
	}

	/**
	 * Always throws here; Confluence returns the user's recently viewed content of the given
	 * types.
	 */
	public List<ContentEntityObject> getHistoryContent(ContentTypeEnum[] types) {
		throw new UnsupportedOperationException("UserHistoryHelper.getHistoryContent is not in the stand-in");
	}
}
