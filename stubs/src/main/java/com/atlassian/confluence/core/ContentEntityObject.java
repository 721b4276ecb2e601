// Stand-in for Confluence: no part of the plug-in.
// Content with a title, a body in storage format, versions, labels, attachments and restrictions.
package com.atlassian.confluence.core;

import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentEntityObject extends AbstractLabelableEntityObject implements Searchable {

	private String title;
	private String bodyAsString = "";
	private int version = 1;
	private String versionComment;
	private boolean deleted;
	private ContentEntityObject originalVersion;
	private List<Attachment> attachments = new ArrayList<>();
	private List<ContentPermissionSet> permissionSets = new ArrayList<>();

	/** The kind of content: "page", "blogpost", "comment", "attachment"... */
	public abstract String getType();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBodyAsString() {
		return bodyAsString;
	}

	public void setBodyAsString(String bodyAsString) {
		this.bodyAsString = bodyAsString == null ? "" : bodyAsString;
	}

	/** The body's text: the markup removed, entities decoded, white space collapsed. */
	public String getBodyAsStringWithoutMarkup() {
		String text = bodyAsString.replaceAll("<[^>]*>", " ");
		text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
		return text.replaceAll("\\s+", " ").trim();
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getVersionComment() {
		return versionComment;
	}

	public void setVersionComment(String versionComment) {
		this.versionComment = versionComment;
	}

	/** The current version of this content; a historical version points at it. */
	public ContentEntityObject getLatestVersion() {
		return originalVersion == null ? this : originalVersion;
	}

	public boolean isLatestVersion() {
		return originalVersion == null;
	}

	public void setOriginalVersion(ContentEntityObject originalVersion) {
		this.originalVersion = originalVersion;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getUrlPath() {
		return "/pages/viewpage.action?pageId=" + getId();
	}

	/** The current attachments; the list is the content's own. */
	public List<Attachment> getLatestVersionsOfAttachments() {
		return attachments;
	}

	public Attachment getAttachmentNamed(String fileName) {
		for (Attachment attachment : attachments) {
			if (attachment.getFileName() != null && attachment.getFileName().equals(fileName)) {
				return attachment;
			}
		}
		return null;
	}

	public void addAttachment(Attachment attachment) {
		attachment.setContainer(this);
		attachments.add(attachment);
	}

	public void removeAttachment(Attachment attachment) {
		attachments.remove(attachment);
	}

	/** The restrictions of the given type ("View", "Edit"), or null when there are none. */
	public ContentPermissionSet getContentPermissionSet(String type) {
		for (ContentPermissionSet set : permissionSets) {
			if (set.getType().equals(type)) {
				return set;
			}
		}
		return null;
	}

	public boolean hasPermissions(String type) {
		ContentPermissionSet set = getContentPermissionSet(type);
		return set != null && !set.isEmpty();
	}

	public boolean hasContentPermissions() {
		for (ContentPermissionSet set : permissionSets) {
			if (!set.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public void addContentPermission(ContentPermission permission) {
		ContentPermissionSet set = getContentPermissionSet(permission.getType());
		if (set == null) {
			set = new ContentPermissionSet(permission.getType(), this);
			permissionSets.add(set);
		}
		set.addContentPermission(permission);
	}

	public void removeContentPermission(ContentPermission permission) {
		ContentPermissionSet set = getContentPermissionSet(permission.getType());
		if (set != null) {
			set.removeContentPermission(permission);
			if (set.isEmpty()) {
				permissionSets.remove(set);
			}
		}
	}

	@Override
	public Object clone() {
		ContentEntityObject copy = (ContentEntityObject) super.clone();
		copy.attachments = new ArrayList<>(attachments);
		copy.permissionSets = new ArrayList<>(permissionSets);
		return copy;
	}

	@Override
	public String toString() {
		return getType() + " " + title + " [" + getId() + "]";
	}
}
