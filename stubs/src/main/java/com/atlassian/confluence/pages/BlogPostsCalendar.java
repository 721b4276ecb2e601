// Stand-in for Confluence: no part of the plug-in.
// The blog posts of a space in the month of a date, for a calendar.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BlogPostsCalendar {

	private final Date date;
	private final List<BlogPost> blogPosts;
	private final String spaceKey;
	private final DateFormatter dateFormatter;

	public BlogPostsCalendar(Date date, List<BlogPost> blogPosts, String spaceKey, DateFormatter dateFormatter) {
		this.date = date;
		this.blogPosts = new ArrayList<>(blogPosts);
		this.spaceKey = spaceKey;
		this.dateFormatter = dateFormatter;
	}
}
