// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.core.task;

public interface MultiQueueTaskManager {
}
