// Stand-in for Confluence: no part of the plug-in. Marks an event that the cluster also hands
// to its other nodes, wrapped in a ClusterEventWrapper.
package com.atlassian.confluence.event.events.cluster;

public interface ClusterEvent {
}
