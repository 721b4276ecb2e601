/*
 * Scheduled job that discards the cached blueprint definitions through BlueprintDefinitions.reset
 * each time it runs.
 */
package com.bravelix.blueprintmaker.jobs;

import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.scheduler.JobRunnerResponse;
import com.bravelix.blueprintmaker.model.BlueprintDefinitions;

import javax.annotation.Nullable;

import org.springframework.stereotype.Component;

@Component
public class BlueprintCacheCleaner
		implements JobRunner {

	@Override
	public @Nullable JobRunnerResponse runJob(JobRunnerRequest request) {
		BlueprintDefinitions.reset();
		// No response object is returned, which the @Nullable annotation on runJob permits.
		return null;
	}

}
