// Stand-in for Confluence: no part of the plug-in.
// A link in a piece of content to a page (space key and title).
package com.atlassian.confluence.links;

import com.atlassian.confluence.core.ContentEntityObject;

public class OutgoingLink {

	private final ContentEntityObject sourceContent;
	private final String destinationSpaceKey;
	private final String destinationPageTitle;

	public OutgoingLink(ContentEntityObject sourceContent, String destinationSpaceKey, String destinationPageTitle) {
		this.sourceContent = sourceContent;
		this.destinationSpaceKey = destinationSpaceKey;
		this.destinationPageTitle = destinationPageTitle;
	}

	public String getDestinationSpaceKey() {
		return destinationSpaceKey;
	}

	public String getDestinationPageTitle() {
		return destinationPageTitle;
	}
}
