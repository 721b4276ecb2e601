// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;
import com.atlassian.event.Event;

public class PageEvent extends Event {
	private final Page page;

	public PageEvent(Object source, Page page) {
		super(source);
		this.page = page;
	}

	public Page getPage() {
		return page;
	}
}
