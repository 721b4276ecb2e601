// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.macro.query;

import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;

import java.util.LinkedHashSet;
import java.util.Set;

/** Gathers queries that must all match, and builds the boolean query of them. */
public class BooleanQueryFactory {

	private final Set<SearchQuery> must = new LinkedHashSet<>();

	public void addMust(SearchQuery query) {
		must.add(query);
	}

	public BooleanQuery toBooleanQuery() {
		return new BooleanQuery(must, null, null);
	}
}
