/*
 * Clears the cached blueprint definitions on this node when another cluster node announces a
 * blueprint update; the same event raised locally is received and ignored.
 */
package com.bravelix.blueprintmaker.events.cluster;

import com.atlassian.confluence.event.events.cluster.ClusterEventWrapper;
import com.atlassian.event.api.EventListener;
import com.bravelix.blueprintmaker.model.BlueprintDefinitions;

public class BlueprintsUpdateClusterListener {

	// Local event is ignored
	@EventListener
	public void handleLocalEvent(BlueprintsUpdateClusterEvent event) {}

	@EventListener
	public void handleRemoteEvent(ClusterEventWrapper wrapper) {
		if (wrapper.getEvent() instanceof BlueprintsUpdateClusterEvent) {
			BlueprintDefinitions.reset();
		}
	}

}
