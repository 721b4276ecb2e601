// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.cluster;

public interface ClusterManager {
	ClusterInformation getClusterInformation();

	boolean isClusterSupported();
}
