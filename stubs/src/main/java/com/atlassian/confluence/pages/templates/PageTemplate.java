// Stand-in for Confluence: no part of the plug-in.
// A template for new pages, global or of a space: a name, a description and a storage-format body.
package com.atlassian.confluence.pages.templates;

import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.confluence.spaces.Space;

public class PageTemplate extends AbstractLabelableEntityObject {

	private String name;
	private String description;
	private String content;
	private Space space;

	public PageTemplate(String name, String description, String content) {
		this.name = name;
		this.description = description;
		this.content = content;
	}

	/** A new template with the name, description and body of the other one (not its space or labels). */
	public PageTemplate(PageTemplate other) {
		this(other.name, other.description, other.content);
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}

	public Space getSpace() {
		return space;
	}

	public void setSpace(Space space) {
		this.space = space;
	}
}
