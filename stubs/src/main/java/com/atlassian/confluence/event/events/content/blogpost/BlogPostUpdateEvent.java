// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.pages.BlogPost;

public class BlogPostUpdateEvent extends BlogPostEvent {
	public BlogPostUpdateEvent(Object source, BlogPost blogPost) {
		super(source, blogPost);
	}
}
