// Stand-in for Confluence: no part of the plug-in.
// Results that are fetched a page at a time.
package com.atlassian.confluence.core;

import java.util.List;

public interface ListBuilder<T> {

	List<T> getPage(int offset, int maxResults);

	int getAvailableSize();
}
