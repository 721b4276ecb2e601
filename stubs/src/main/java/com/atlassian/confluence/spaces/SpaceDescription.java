// Stand-in for Confluence: no part of the plug-in.
// The content that describes a space; space labels are on it.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.core.ContentEntityObject;

public class SpaceDescription extends ContentEntityObject {

	private Space space;

	@Override
	public String getType() {
		return "spacedescription";
	}

	public Space getSpace() {
		return space;
	}

	public void setSpace(Space space) {
		this.space = space;
	}

	public String getDisplayTitle() {
		return space == null ? getTitle() : space.getDisplayTitle();
	}

	@Override
	public String getUrlPath() {
		return space == null ? super.getUrlPath() : space.getUrlPath();
	}
}
