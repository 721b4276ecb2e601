// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.pages.actions.beans;

import com.atlassian.confluence.links.LinkManager;
import com.atlassian.confluence.links.OutgoingLink;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.user.User;

import java.util.List;

public class PageIncomingLinks {

	private final LinkManager linkManager;
	private final PermissionManager permissionManager;

	public PageIncomingLinks(LinkManager linkManager, PermissionManager permissionManager) {
		this.linkManager = linkManager;
		this.permissionManager = permissionManager;
	}

	/** The links to the page from content that the user may see. */
	public List<OutgoingLink> getIncomingLinks(AbstractPage page, User user) {
		throw new UnsupportedOperationException("PageIncomingLinks.getIncomingLinks is not in the stand-in");
	}
}
