// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.event;

/** Base of the events: holds the object that sent the event. */
public class Event {
	private final Object source;

	public Event(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}
}
