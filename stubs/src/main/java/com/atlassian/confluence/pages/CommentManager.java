// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.Date;
import java.util.List;

public interface CommentManager {

	/** Adds a comment with the storage-format text, as a reply when the parent comment is given. */
	Comment addCommentToObject(ContentEntityObject content, Comment parentComment, String text);

	Comment getComment(long id);

	/** The comments on the page made since the date. */
	List<Comment> getPageComments(long pageId, Date since);

	void removeCommentFromObject(long commentId);
}
