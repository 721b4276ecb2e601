package com.bravelix.core.listeners;

import com.atlassian.event.api.EventPublisher;

/**
 * Base of the Bravelix event listeners: it registers itself with the event
 * publisher, which hands it the events that its @EventListener methods take.
 */
public abstract class BravelixEventListener {

	protected final EventPublisher eventPublisher;

	public BravelixEventListener(EventPublisher eventPublisher) {
		this.eventPublisher = eventPublisher;
		// Registers from the constructor, before subclass fields are set, so an event delivered at
		// once can see them unset.
		eventPublisher.register(this);
	}

	public EventPublisher getEventPublisher() {
		return eventPublisher;
	}

	/**
	 * The event classes this listener handles besides its @EventListener
	 * methods.
	 */
	public Class[] getHandledEventClasses() {
		// Empty by default; subclasses override to add event classes.
		return new Class[] {};
	}
}
