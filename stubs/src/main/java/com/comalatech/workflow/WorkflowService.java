// Stand-in for Comala Workflows, another vendor's Confluence plug-in: no part of the plug-in.
// Its workflow service: content that has a state has one active workflow, in that state; other
// content has none.
package com.comalatech.workflow;

import com.atlassian.confluence.core.ContentEntityObject;

import java.util.List;

public class WorkflowService {

	private final StateService stateService;

	public WorkflowService(StateService stateService) {
		this.stateService = stateService;
	}

	public List<State> getActiveWorkflows(ContentEntityObject content) {
		State current = stateService.getCurrentState(content);
		return current == null ? List.of() : List.of(current);
	}
}
