// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.event.api;

public interface EventPublisher {
	void publish(Object event);

	void register(Object listener);
}
