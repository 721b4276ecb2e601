// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.event.events.content.comment;

import com.atlassian.confluence.pages.Comment;
import com.atlassian.event.Event;

public class CommentEvent extends Event {
	private final Comment comment;

	public CommentEvent(Object source, Comment comment) {
		super(source);
		this.comment = comment;
	}

	public Comment getComment() {
		return comment;
	}
}
