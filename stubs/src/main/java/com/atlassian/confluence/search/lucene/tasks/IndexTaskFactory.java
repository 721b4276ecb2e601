// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.lucene.tasks;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;

public interface IndexTaskFactory {
	IndexTask createAddDocumentTask(AbstractPage abstractPage);

	IndexTask createAddDocumentTask(Attachment attachment);

	IndexTask createUpdateDocumentTask(AbstractPage abstractPage);
}
