// Stand-in for Comala Workflows, another vendor's Confluence plug-in: no part of the plug-in.
// Its state service: keeps, per content, the state that the host last set and the last published one.
package com.comalatech.workflow;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StateService {

	private final Map<Long, State> currentStates = new ConcurrentHashMap<>();
	private final Map<Long, State> publishedStates = new ConcurrentHashMap<>();

	public State getCurrentState(ContentEntityObject content) {
		return currentStates.get(content.getId());
	}

	public State getPublishedState(ContentEntityObject content) {
		return publishedStates.get(content.getId());
	}

	/** The content moves into the state; a published state also becomes its published one. */
	public void setState(ContentEntityObject content, State state) {
		currentStates.put(content.getId(), state);
		if (state.isPublished()) {
			publishedStates.put(content.getId(), state);
		}
	}
}
