// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.v2;

public class ContentSearch implements ISearch {
	private final SearchQuery query;
	private final SearchSort sort;
	private final SearchFilter searchFilter;
	private final ResultFilter resultFilter;
	private final int startOffset;
	private final int limit;

	public ContentSearch(SearchQuery query, SearchSort sort) {
		this(query, sort, null, null, 0, Integer.MAX_VALUE);
	}

	public ContentSearch(SearchQuery query, SearchSort sort, int startOffset, int limit) {
		this(query, sort, null, null, startOffset, limit);
	}

	public ContentSearch(SearchQuery query, SearchSort sort, SearchFilter searchFilter, ResultFilter resultFilter) {
		this(query, sort, searchFilter, resultFilter, 0, Integer.MAX_VALUE);
	}

	private ContentSearch(SearchQuery query, SearchSort sort, SearchFilter searchFilter, ResultFilter resultFilter,
			int startOffset, int limit) {
		this.query = query;
		this.sort = sort;
		this.searchFilter = searchFilter;
		this.resultFilter = resultFilter;
		this.startOffset = startOffset;
		this.limit = limit;
	}

	public SearchQuery getQuery() {
		return query;
	}

	public SearchSort getSort() {
		return sort;
	}

	public int getLimit() {
		return limit;
	}

	@Override
	public String toString() {
		return "ContentSearch[query=" + query + ", sort=" + sort + ", start=" + startOffset + ", limit=" + limit + "]";
	}
}
