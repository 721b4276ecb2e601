// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.util;

import com.atlassian.confluence.pages.Attachment;

import java.util.Comparator;

/** Orders attachments by file name, ignoring case. */
public class AttachmentNameComparator implements Comparator<Attachment> {

	public int compare(Attachment a, Attachment b) {
		return String.CASE_INSENSITIVE_ORDER.compare(name(a), name(b));
	}

	private static String name(Attachment attachment) {
		return attachment.getFileName() == null ? "" : attachment.getFileName();
	}
}
