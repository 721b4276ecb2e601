package com.bravelix.core.comalaworkflowsservice;

import com.atlassian.confluence.event.events.content.blogpost.BlogPostEvent;
import com.atlassian.confluence.pages.BlogPost;

/**
 * Event occurring after Comala Workflows publishes a blog post.
 * 
 */
public class BlogPostPublishedEvent extends BlogPostEvent {

	/**
	 * Passes the source and the published blog post straight to BlogPostEvent.
	 */
	public BlogPostPublishedEvent(Object src, BlogPost blogpost) {
		super(src, blogpost);
	}

}
