// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

public class PageTrashedEvent extends PageEvent {
	public PageTrashedEvent(Object source, Page page) {
		super(source, page);
	}
}
