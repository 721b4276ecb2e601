// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.event.events.content.attachment;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.event.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AttachmentEvent extends Event {
	private final List<Attachment> attachments;
	private final ContentEntityObject attachedTo;

	public AttachmentEvent(Object source, List<Attachment> attachments, ContentEntityObject attachedTo) {
		super(source);
		this.attachments = Collections.unmodifiableList(new ArrayList<>(attachments));
		this.attachedTo = attachedTo;
	}

	public List<Attachment> getAttachments() {
		return attachments;
	}

	public ContentEntityObject getAttachedTo() {
		return attachedTo;
	}
}
