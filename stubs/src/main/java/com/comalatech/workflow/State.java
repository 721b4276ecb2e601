// Stand-in for Comala Workflows, another vendor's Confluence plug-in: no part of the plug-in.
// A workflow state that content is in: published or not, at a version of the content.
package com.comalatech.workflow;

public class State {

	private final boolean published;
	private final Integer version;

	public State(boolean published, Integer version) {
		this.published = published;
		this.version = version;
	}

	public boolean isPublished() {
		return published;
	}

	public Integer getVersion() {
		return version;
	}
}
