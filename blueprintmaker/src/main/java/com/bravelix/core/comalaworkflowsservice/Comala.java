/*
 * Wraps the four workflow plugin services, held only as Object, and calls them by reflection so
 * this code loads without that plugin's types. getPublishedVersion asks the state and workflow
 * services which version of a content item is published. handleEvent turns a plugin state change
 * event that reaches a published state into this module's own page or blog post published event.
 */
package com.bravelix.core.comalaworkflowsservice;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.event.Event;
import com.atlassian.event.api.EventPublisher;
import com.bravelix.core.log.BravelixLog;
import com.google.common.base.Preconditions;

import java.lang.reflect.Method;
import java.util.List;

public class Comala {

	protected Object approvalService;
	protected Object stateService;
	protected Object taskService;
	protected Object workflowService;

	public Comala(Object approvalService, Object stateService, Object taskService, Object workflowService) {
		// Any null service makes construction throw, so a Comala exists only when all four
		// services were found.
		this.approvalService = Preconditions.checkNotNull(approvalService, "approvalService");
		this.stateService = Preconditions.checkNotNull(stateService, "stateService");
		this.taskService = Preconditions.checkNotNull(taskService, "taskService");
		this.workflowService = Preconditions.checkNotNull(workflowService, "workflowService");
	}

	public Object getApprovalService() {
		return this.approvalService;
	}

	public Object getStateService() {
		return this.stateService;
	}

	public Object getTaskService() {
		return this.taskService;
	}

	public Object getWorkflowService() {
		return this.workflowService;
	}

	/**
	 * Returns the published version of the content, looking up the Comala
	 * Workflows methods by reflection. Content without a current state or
	 * active workflow reports its own version.
	 */
	public Integer getPublishedVersion(ContentEntityObject ceo) {
		try {
			Method getCurrentStateMethod = ComalaAccessor.getStateServiceClass().getMethod("getCurrentState", ContentEntityObject.class);
			Object currentState = getCurrentStateMethod.invoke(stateService, ceo);
			Method getActiveWorkflowsMethod = ComalaAccessor.getWorkflowServiceClass().getMethod("getActiveWorkflows", ContentEntityObject.class);
			List<Object> activeWorkflows = (List<Object>) getActiveWorkflowsMethod.invoke(workflowService, ceo);
			// Content outside any workflow counts as published at its current version, e.g. a page
			// at version 7 with no active workflow returns 7.
			if (currentState == null || activeWorkflows.size() == 0) {
				return ceo.getVersion();
			} else {
				Method getPublishedStateMethod = ComalaAccessor.getStateServiceClass().getMethod("getPublishedState", ContentEntityObject.class);
				Object publishedState = getPublishedStateMethod.invoke(stateService, ceo);
				if (publishedState == null) {
					// Null means a workflow is active but nothing has been published yet.
					return null;
				} else {
					Method publishedVersionMethod = publishedState.getClass().getMethod("getVersion");
					return (Integer) publishedVersionMethod.invoke(publishedState);
				}
			}
		} catch (Exception ex) {
			BravelixLog.logDebug("Failed Comala Workflows method invocation", ex);
			// Also null when a method is missing or a call throws, such as on a null workflow
			// list; callers cannot tell this from having no published version.
			return null;
		}
	}

	/**
	 * Called by WorkflowEventsListener. When a Comala Workflows state change
	 * reaches a published state, publishes a PagePublishedEvent or
	 * BlogPostPublishedEvent for the content.
	 */
	public void handleEvent(Event event, EventPublisher eventPublisher) {
		try {
			// Compares exact classes, so subclasses of the state change event are ignored, and
			// nothing matches when the class cannot be loaded.
			if (event.getClass() == ComalaAccessor.getStateChangeEventClass()) {
				Method getStateMethod = ComalaAccessor.getStateChangeEventClass().getMethod("getState");
				Object state = getStateMethod.invoke(event);
				Method isPublishedMethod = state.getClass().getMethod("isPublished");
				// A null isPublished result fails on unboxing and ends in the logged catch below.
				Boolean isPublished = (Boolean) isPublishedMethod.invoke(state);
				/**
				 * If this state represents a published page.
				 */
				if (isPublished) {
					Method getContentMethod = event.getClass().getMethod("getContent");
					Object content = getContentMethod.invoke(event);
					handlePublishEvent(content, eventPublisher);
				}
			}
		} catch (Exception ex) {
			BravelixLog.logError("Failed to handle Comala Workflows state change event", ex);
		}
	}

	protected void handlePublishEvent(Object content, EventPublisher eventPublisher) {
		// Any other content type is ignored; the source passed to each event is a fixed label
		// string.
		if (content instanceof Page) {
			eventPublisher.publish(new PagePublishedEvent("Comala Workflows Service", (Page) content));
		} else if (content instanceof BlogPost) {
			eventPublisher.publish(new BlogPostPublishedEvent("Comala Workflows Service", (BlogPost) content));
		}
	}

}
