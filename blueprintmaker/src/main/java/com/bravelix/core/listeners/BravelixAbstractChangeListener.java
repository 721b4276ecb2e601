/*
 * Receives Confluence content events for attachments, blog posts, comments, labels and pages, and
 * funnels them into four overridable hooks that do nothing by default. Each annotated public
 * method passes its event to a protected per-group method, which extracts the changed objects and
 * calls the matching hook. Blog post and page events share handlePageChanged, so a subclass
 * overriding that one hook sees both. Comment events are first resolved to their owning page
 * through Confluence.getPage. Subclasses override only the hooks they need and can also override
 * the per-group methods to change how events are unpacked.
 */
package com.bravelix.core.listeners;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.attachment.AttachmentCreateEvent;
import com.atlassian.confluence.event.events.content.attachment.AttachmentEvent;
import com.atlassian.confluence.event.events.content.attachment.AttachmentTrashedEvent;
import com.atlassian.confluence.event.events.content.attachment.AttachmentUpdateEvent;
import com.atlassian.confluence.event.events.content.attachment.GeneralAttachmentRestoreEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostCreateEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostMovedEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostRestoreEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostTrashedEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostUpdateEvent;
import com.atlassian.confluence.event.events.content.comment.CommentCreateEvent;
import com.atlassian.confluence.event.events.content.comment.CommentEvent;
import com.atlassian.confluence.event.events.content.comment.CommentRemoveEvent;
import com.atlassian.confluence.event.events.content.comment.CommentUpdateEvent;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageEvent;
import com.atlassian.confluence.event.events.content.page.PageMoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRestoreEvent;
import com.atlassian.confluence.event.events.content.page.PageTrashedEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.event.events.label.LabelAddEvent;
import com.atlassian.confluence.event.events.label.LabelCreateEvent;
import com.atlassian.confluence.event.events.label.LabelDeleteEvent;
import com.atlassian.confluence.event.events.label.LabelEvent;
import com.atlassian.confluence.event.events.label.LabelRemoveEvent;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.bravelix.core.comalaworkflowsservice.BlogPostPublishedEvent;
import com.bravelix.core.comalaworkflowsservice.PagePublishedEvent;
import com.bravelix.core.confluence.Confluence;

import java.util.List;

public abstract class BravelixAbstractChangeListener extends BravelixEventListener {

	/**
	 * The publisher is handed to the superclass, which is where any use of it happens; this class
	 * keeps no state of its own.
	 */
	public BravelixAbstractChangeListener(@ConfluenceImport EventPublisher eventPublisher) {
		super(eventPublisher);
	}

	/**
	 * Empty hook for attachment create, restore, trash and update events; it receives every
	 * attachment in the event together with the content they are attached to.
	 */
	protected void handleAttachmentChanged(List<Attachment> attachments, ContentEntityObject ceo) {

	}

	/**
	 * Empty hook for comment create, remove and update events; the second argument is whatever
	 * Confluence.getPage returns for the comment.
	 */
	protected void handleCommentChanged(Comment comment, AbstractPage ceo) {

	}

	/**
	 * Empty hook for label add, create, delete and remove events; the labelled object may be any
	 * Labelable, not only a page.
	 */
	protected void handleLabelChanged(Label label, Labelable ceo) {

	}

	/**
	 * Empty hook shared by page and blog post events; a blog post arrives here as an AbstractPage,
	 * so overrides must not assume a Page.
	 */
	protected void handlePageChanged(AbstractPage ceo) {

	}

	/*
	 * Attachments
	 */

	protected void attachmentChanged(AttachmentEvent event) {

		// Passes the event's full attachment list, so one event can report several attachments in
		// a single hook call.
		handleAttachmentChanged(event.getAttachments(), event.getAttachedTo());

	}

	@EventListener
	public void attachmentCreateEvent(AttachmentCreateEvent event) {

		attachmentChanged(event);

	}

	@EventListener
	public void attachmentRestoreEvent(GeneralAttachmentRestoreEvent event) {

		attachmentChanged(event);

	}

	@EventListener
	public void attachmentTrashedEvent(AttachmentTrashedEvent event) {

		attachmentChanged(event);

	}

	@EventListener
	public void attachmentUpdateEvent(AttachmentUpdateEvent event) {

		attachmentChanged(event);

	}

	/*
	 * Blog Posts
	 */

	protected void blogPostChanged(BlogPostEvent event) {

		// Reuses the page hook, so blog post create, move, publish, restore, trash and update all
		// reach handlePageChanged.
		handlePageChanged(event.getBlogPost());

	}

	@EventListener
	public void blogPostCreateEvent(BlogPostCreateEvent event) {

		blogPostChanged(event);

	}

	@EventListener
	public void blogPostMovedEvent(BlogPostMovedEvent event) {

		blogPostChanged(event);

	}

	/**
	 * BlogPostPublishedEvent comes from this project's own package; it is accepted by
	 * blogPostChanged, so it must be a BlogPostEvent subtype.
	 */
	@EventListener
	public void blogPostPublishedEvent(BlogPostPublishedEvent event) {

		blogPostChanged(event);

	}

	@EventListener
	public void blogPostRestoreEvent(BlogPostRestoreEvent event) {

		blogPostChanged(event);

	}

	@EventListener
	public void blogPostTrashedEvent(BlogPostTrashedEvent event) {

		blogPostChanged(event);

	}

	@EventListener
	public void blogPostUpdateEvent(BlogPostUpdateEvent event) {

		blogPostChanged(event);

	}

	/*
	 * Comments
	 */

	protected void commentChanged(CommentEvent event) {

		Comment comment = event.getComment();

		// The owning page is looked up here so the hook gets both the comment and its page without
		// extra work in subclasses.
		AbstractPage page = Confluence.getPage(comment);

		handleCommentChanged(comment, page);

	}

	@EventListener
	public void commentCreateEvent(CommentCreateEvent event) {

		commentChanged(event);

	}

	@EventListener
	public void commentRemoveEvent(CommentRemoveEvent event) {

		commentChanged(event);

	}

	@EventListener
	public void commentUpdateEvent(CommentUpdateEvent event) {

		commentChanged(event);

	}

	/*
	 * Labels
	 */

	protected void labelChanged(LabelEvent event) {

		Label label = event.getLabel();

		// getLabelled gives the object the label was applied to or removed from, typed only as
		// Labelable.
		Labelable ceo = event.getLabelled();

		handleLabelChanged(label, ceo);

	}

	@EventListener
	public void labelAddEvent(LabelAddEvent event) {

		labelChanged(event);

	}

	@EventListener
	public void labelCreateEvent(LabelCreateEvent event) {

		labelChanged(event);

	}

	@EventListener
	public void labelDeleteEvent(LabelDeleteEvent event) {

		labelChanged(event);

	}

	@EventListener
	public void labelRemoveEvent(LabelRemoveEvent event) {

		labelChanged(event);

	}

	/*
	 * Pages
	 */

	protected void pageChanged(PageEvent event) {

		// Same hook as blog posts, so page create, move, publish, restore, trash and update all
		// end in handlePageChanged.
		handlePageChanged(event.getPage());

	}

	@EventListener
	public void pageCreateEvent(PageCreateEvent event) {

		pageChanged(event);

	}

	@EventListener
	public void pageMoveEvent(PageMoveEvent event) {

		pageChanged(event);

	}

	@EventListener
	public void pagePublishedEvent(PagePublishedEvent event) {

		// PagePublishedEvent is a project event type, accepted by pageChanged and therefore a
		// PageEvent subtype.
		pageChanged(event);

	}

	@EventListener
	public void pageRestoreEvent(PageRestoreEvent event) {

		pageChanged(event);

	}

	@EventListener
	public void pageTrashedEvent(PageTrashedEvent event) {

		pageChanged(event);

	}

	@EventListener
	public void pageUpdateEvent(PageUpdateEvent event) {

		pageChanged(event);

	}

}
