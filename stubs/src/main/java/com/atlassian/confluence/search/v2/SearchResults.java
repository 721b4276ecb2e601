// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SearchResults implements Iterable<SearchResult> {
	private final List<SearchResult> results;
	private final boolean lastPage;

	public SearchResults(List<SearchResult> results, boolean lastPage) {
		this.results = new ArrayList<>(results);
		this.lastPage = lastPage;
	}

	public List<SearchResult> getAll() {
		return Collections.unmodifiableList(results);
	}

	public boolean isLastPage() {
		return lastPage;
	}

	@Override
	public Iterator<SearchResult> iterator() {
		return getAll().iterator();
	}
}
