// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.event;

public interface EventListener {
	Class[] getHandledEventClasses();

	void handleEvent(Event event);
}
