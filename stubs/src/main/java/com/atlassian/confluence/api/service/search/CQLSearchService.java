// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.api.service.search;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.pagination.PageResponse;
import com.atlassian.confluence.api.model.pagination.SimplePageRequest;
import com.atlassian.confluence.api.model.search.SearchContext;

public interface CQLSearchService {
	PageResponse<Content> searchContent(String cql, SearchContext searchContext, SimplePageRequest pageRequest,
			Expansion... expansions);
}
