// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.scheduler;

/** What a job reports when it has run. */
public class JobRunnerResponse {
}
