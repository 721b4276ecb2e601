// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.search.v2.SearchQuery;

public class AttachmentTypeQuery implements SearchQuery {
	private final Attachment.Type attachmentType;

	public AttachmentTypeQuery(Attachment.Type attachmentType) {
		this.attachmentType = attachmentType;
	}
}
