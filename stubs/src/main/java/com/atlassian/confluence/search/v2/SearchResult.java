// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.v2;

import com.atlassian.bonnie.Handle;

public class SearchResult {
	private final Handle handle;
	private final String type;
	private final String spaceKey;
	private final String displayTitle;

	public SearchResult(Handle handle, String type, String spaceKey, String displayTitle) {
		this.handle = handle;
		this.type = type;
		this.spaceKey = spaceKey;
		this.displayTitle = displayTitle;
	}

	public Handle getHandle() {
		return handle;
	}

	public String getType() {
		return type;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public String getDisplayTitle() {
		return displayTitle;
	}
}
