// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.cluster;

public class ClusterInformation {
	private final boolean running;
	private final int memberCount;

	public ClusterInformation(boolean running, int memberCount) {
		this.running = running;
		this.memberCount = memberCount;
	}

	public boolean isRunning() {
		return running;
	}

	public int getMemberCount() {
		return memberCount;
	}
}
