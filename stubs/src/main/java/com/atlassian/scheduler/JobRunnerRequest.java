// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.scheduler;

/** What the scheduler hands a job when it runs it. */
public class JobRunnerRequest {
	private final String jobId;

	public JobRunnerRequest(String jobId) {
		this.jobId = jobId;
	}
}
