// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.lucene;

import com.atlassian.confluence.search.lucene.tasks.IndexTask;

public interface IndexTaskQueue {
	void enqueue(IndexTask task);
}
