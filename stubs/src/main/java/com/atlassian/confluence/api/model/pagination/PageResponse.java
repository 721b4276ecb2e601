// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.api.model.pagination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageResponse<T> {
	private final List<T> results;
	private final boolean hasMore;

	public PageResponse(List<T> results, boolean hasMore) {
		this.results = Collections.unmodifiableList(new ArrayList<>(results));
		this.hasMore = hasMore;
	}

	public List<T> getResults() {
		return results;
	}

	public boolean hasMore() {
		return hasMore;
	}
}
