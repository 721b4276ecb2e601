// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.event.events.content.comment;

import com.atlassian.confluence.pages.Comment;

public class CommentUpdateEvent extends CommentEvent {
	public CommentUpdateEvent(Object source, Comment comment) {
		super(source, comment);
	}
}
