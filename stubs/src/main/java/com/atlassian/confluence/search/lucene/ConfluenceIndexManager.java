// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.lucene;

public interface ConfluenceIndexManager {
	IndexTaskQueue getTaskQueue();

	boolean isFlushing();

	boolean isReIndexing();
}
