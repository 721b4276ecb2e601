// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.event.events.cluster;

import com.atlassian.event.Event;

/** Carries an event that another node of the cluster published. */
public class ClusterEventWrapper extends Event {
	private final Event event;

	public ClusterEventWrapper(Object source, Event event) {
		super(source);
		this.event = event;
	}

	public Event getEvent() {
		return event;
	}
}
