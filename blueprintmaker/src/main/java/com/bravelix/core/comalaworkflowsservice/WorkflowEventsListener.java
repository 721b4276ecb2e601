package com.bravelix.core.comalaworkflowsservice;

import com.atlassian.event.Event;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.bravelix.core.listeners.BravelixEventListener;

import javax.inject.Inject;
import javax.inject.Named;

@Named
/**
 * Events listener that extends BravelixEventListener. It refers to no Comala
 * Workflows classes; Comala inspects the events by reflection.
 */
public class WorkflowEventsListener extends BravelixEventListener {

	@Inject
	public WorkflowEventsListener(EventPublisher eventPublisher) {
		super(eventPublisher);
	}

	/**
	 * No classes are listed here. handleEvent below receives every Event through the annotation,
	 * and Comala picks out the state change events.
	 */
	@Override
	public Class[] getHandledEventClasses() {
		return new Class[] {};
	}

	/**
	 * Passes every event to Comala when the Comala Workflows plugin is
	 * installed and enabled.
	 */
	@EventListener
	public void handleEvent(Event event) {
		// Null while Comala Workflows is absent or failed to start. The event is then ignored.
		Comala comala = ComalaAccessor.getComala();
		if (comala != null) {
			comala.handleEvent(event, getEventPublisher());
		}
	}

}
