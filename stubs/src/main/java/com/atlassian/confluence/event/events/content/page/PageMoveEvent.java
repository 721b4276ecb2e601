// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

public class PageMoveEvent extends PageEvent {
	public PageMoveEvent(Object source, Page page) {
		super(source, page);
	}
}
