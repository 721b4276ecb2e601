// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.lucene.tasks;

public interface IndexTask {
}
