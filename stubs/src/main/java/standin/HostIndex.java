// Stand-in for Confluence: no part of the plug-in. Confluence's search index is not rebuilt
// here: the index queue takes the indexing tasks and keeps them; nothing is searched.
package standin;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.search.lucene.ConfluenceIndexManager;
import com.atlassian.confluence.search.lucene.IndexTaskQueue;
import com.atlassian.confluence.search.lucene.tasks.IndexTask;
import com.atlassian.confluence.search.lucene.tasks.IndexTaskFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * One object acts as index manager, task factory and its own queue; enqueued tasks are only
 * stored, never run, unlike Confluence, where queued tasks reach the index.
 */
public class HostIndex implements ConfluenceIndexManager, IndexTaskFactory, IndexTaskQueue {

	private final List<IndexTask> tasks = new ArrayList<>();

	@Override
	public IndexTaskQueue getTaskQueue() {
		return this;
	}

	@Override
	public synchronized void enqueue(IndexTask task) {
		tasks.add(task);
	}

	@Override
	public boolean isFlushing() {
		return false;
	}

	@Override
	public boolean isReIndexing() {
		return false;
	}

	@Override
	public IndexTask createAddDocumentTask(AbstractPage abstractPage) {
		return new ContentTask("add", abstractPage);
	}

	@Override
	public IndexTask createAddDocumentTask(Attachment attachment) {
		return new ContentTask("add", attachment);
	}

	@Override
	public IndexTask createUpdateDocumentTask(AbstractPage abstractPage) {
		return new ContentTask("update", abstractPage);
	}

	protected static class ContentTask implements IndexTask {
		final String kind;
		final Object content;

		ContentTask(String kind, Object content) {
			this.kind = kind;
			this.content = content;
		}

		@Override
		public String toString() {
			return kind + " " + content;
		}
	}
}
