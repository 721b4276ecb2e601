// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.AttachmentResource;
import com.atlassian.confluence.core.ContentEntityObject;

public interface FileUploadManager {

	/** Stores the file as an attachment of the content (a new version if the name is taken). */
	void storeResource(AttachmentResource resource, ContentEntityObject content);
}
