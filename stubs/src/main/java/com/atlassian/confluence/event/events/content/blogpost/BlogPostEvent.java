// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.event.events.content.blogpost;

import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.event.Event;

public class BlogPostEvent extends Event {
	private final BlogPost blogPost;

	public BlogPostEvent(Object source, BlogPost blogPost) {
		super(source);
		this.blogPost = blogPost;
	}

	public BlogPost getBlogPost() {
		return blogPost;
	}
}
