// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface AttachmentManager {

	Attachment getAttachment(long id);

	/** The current version of the content's attachment with the file name, or null. */
	Attachment getAttachment(ContentEntityObject content, String fileName);

	List<Attachment> getLatestVersionsOfAttachments(ContentEntityObject content);

	List<Attachment> getPreviousVersions(Attachment attachment);

	InputStream getAttachmentData(Attachment attachment);

	void copyAttachment(Attachment attachment, ContentEntityObject target) throws IOException;

	void moveAttachment(Attachment attachment, String newFileName, ContentEntityObject newContent);

	void removeAttachmentFromServer(Attachment attachment);

	void removeAttachmentVersionFromServer(Attachment attachmentVersion);
}
