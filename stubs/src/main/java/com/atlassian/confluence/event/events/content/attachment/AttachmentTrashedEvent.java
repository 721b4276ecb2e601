// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.event.events.content.attachment;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;

import java.util.List;

public class AttachmentTrashedEvent extends AttachmentEvent {
	public AttachmentTrashedEvent(Object source, List<Attachment> attachments, ContentEntityObject attachedTo) {
		super(source, attachments, attachedTo);
	}
}
