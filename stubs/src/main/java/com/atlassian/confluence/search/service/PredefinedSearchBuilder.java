// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.service;

import com.atlassian.confluence.search.v2.ISearch;

public interface PredefinedSearchBuilder {
	ISearch buildSiteSearch(SearchQueryParameters params, int startIndex, int numberOfResults);
}
