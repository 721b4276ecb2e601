// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.scheduler;

public interface JobRunner {
	JobRunnerResponse runJob(JobRunnerRequest request);
}
