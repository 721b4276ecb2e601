// Stand-in for Confluence: no part of the plug-in.
// A file attached to a piece of content; its title is its file name.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Attachment extends ContentEntityObject {

	public enum Type {
		IMAGE
	}

	private ContentEntityObject container;
	private String mediaType;

	@Override
	public String getType() {
		return "attachment";
	}

	public String getFileName() {
		return getTitle();
	}

	public void setFileName(String fileName) {
		setTitle(fileName);
	}

	/** The part of the file name after the last dot, or "". */
	public String getFileExtension() {
		String name = getFileName();
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot == -1 ? "" : name.substring(dot + 1);
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	/** The content the file is attached to. */
	public ContentEntityObject getContainer() {
		return container;
	}

	public void setContainer(ContentEntityObject container) {
		this.container = container;
	}

	/** The version comment of this version of the file. */
	public String getComment() {
		return getVersionComment();
	}

	public String getDownloadPath() {
		return "/download/attachments/" + containerId() + "/" + encode(getFileName()) + "?version=" + getVersion()
				+ (getLastModificationDate() == null ? "" : "&modificationDate=" + getLastModificationDate().getTime());
	}

	@Override
	public String getUrlPath() {
		return "/pages/viewpageattachments.action?pageId=" + containerId() + "&preview=/" + containerId() + "/"
				+ getId() + "/" + encode(getFileName());
	}

	private long containerId() {
		return container == null ? 0 : container.getId();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text == null ? "" : text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
