package com.bravelix.core.comalaworkflowsservice;

import com.atlassian.confluence.event.events.content.page.PageEvent;
import com.atlassian.confluence.pages.Page;

/**
 * Event occurring after Comala Workflows publishes a page.
 * 
 */
public class PagePublishedEvent extends PageEvent {

	/**
	 * Passes the source and the published page straight to PageEvent.
	 */
	public PagePublishedEvent(Object src, Page page) {
		super(src, page);
	}

}
