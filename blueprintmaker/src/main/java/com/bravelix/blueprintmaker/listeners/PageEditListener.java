/*
 * Reacts to pages and blog posts being created, updated or published by asking BlueprintPage to
 * refresh that content's template status. handleEvent sorts each event by type and routes it
 * through pageChanged or blogPostChanged to one shared update step.
 */
package com.bravelix.blueprintmaker.listeners;

import com.atlassian.confluence.event.events.content.blogpost.BlogPostCreateEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostUpdateEvent;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.event.Event;
import com.atlassian.event.EventListener;
import com.bravelix.blueprintmaker.model.BlueprintPage;
import com.bravelix.core.comalaworkflowsservice.BlogPostPublishedEvent;
import com.bravelix.core.comalaworkflowsservice.PagePublishedEvent;

public class PageEditListener
		implements EventListener {

	/**
	 * These are the event types the listener is registered for through getHandledEventClasses, and
	 * handleEvent has a branch for each of them.
	 */
	protected static Class[] HANDLED_EVENTS={
		PageCreateEvent.class
		, PageUpdateEvent.class
		, BlogPostCreateEvent.class
		, BlogPostUpdateEvent.class
		, PagePublishedEvent.class
		, BlogPostPublishedEvent.class
	};

	@Override
	public void handleEvent(Event event) {
		if (event instanceof PageCreateEvent) {
			pageChanged((PageCreateEvent)event);
		}
		else if (event instanceof PageUpdateEvent) {
			pageChanged((PageUpdateEvent)event);
		}
		else if (event instanceof BlogPostCreateEvent) {
			blogPostChanged((BlogPostCreateEvent)event);
		}
		else if (event instanceof BlogPostUpdateEvent) {
			blogPostChanged((BlogPostUpdateEvent)event);
		}
		else if (event instanceof PagePublishedEvent) {
			// The published events are cast to the Confluence PageEvent and BlogPostEvent types,
			// so they must extend those types to be routed here.
			pageChanged((PageEvent)event);
		}
		else if (event instanceof BlogPostPublishedEvent) {
			blogPostChanged((BlogPostEvent)event);
		}
	}

	protected void pageChanged(PageEvent event) {
		updatePageTemplateStatus(event.getPage());
	}

	protected void blogPostChanged(BlogPostEvent event) {
		updatePageTemplateStatus(event.getBlogPost());
	}

	/**
	 * The page and blog post paths meet here, so template status is refreshed the same way for
	 * both.
	 */
	protected void updatePageTemplateStatus(AbstractPage page) {
		BlueprintPage.get(page).updatePageTemplateStatus();
	}

	public Class[] getHandledEventClasses() {
		return HANDLED_EVENTS;
	}

}
