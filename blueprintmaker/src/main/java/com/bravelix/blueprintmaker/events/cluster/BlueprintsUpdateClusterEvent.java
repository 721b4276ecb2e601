package com.bravelix.blueprintmaker.events.cluster;

import com.atlassian.confluence.event.events.cluster.ClusterEvent;
import com.atlassian.event.Event;

/**
 * Published when the blueprint definitions are uploaded, so that every node
 * of the cluster resets its cached definitions.
 */
public class BlueprintsUpdateClusterEvent extends Event implements ClusterEvent {

	/**
	 * The listener checks only the event type, so the source carries no data.
	 */
	public BlueprintsUpdateClusterEvent(Object src) {
		super(src);
	}
}
