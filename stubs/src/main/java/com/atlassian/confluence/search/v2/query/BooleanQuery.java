// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class BooleanQuery implements SearchQuery {
	private final Set<SearchQuery> mustQueries;
	private final Set<SearchQuery> shouldQueries;
	private final Set<SearchQuery> mustNotQueries;

	public BooleanQuery(Set<SearchQuery> mustQueries, Set<SearchQuery> shouldQueries, Set<SearchQuery> mustNotQueries) {
		this.mustQueries = copy(mustQueries);
		this.shouldQueries = copy(shouldQueries);
		this.mustNotQueries = copy(mustNotQueries);
	}

	private static Set<SearchQuery> copy(Set<SearchQuery> queries) {
		return queries == null ? Collections.<SearchQuery>emptySet()
				: Collections.unmodifiableSet(new LinkedHashSet<>(queries));
	}

	public static SearchQuery composeAndQuery(Set<SearchQuery> queries) {
		return queries.size() == 1 ? queries.iterator().next() : new BooleanQuery(queries, null, null);
	}

	public static SearchQuery composeOrQuery(Set<SearchQuery> queries) {
		return queries.size() == 1 ? queries.iterator().next() : new BooleanQuery(null, queries, null);
	}
}
