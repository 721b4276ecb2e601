/*
 * Runs CQL through the Confluence search service one page at a time, with an optional space key
 * and page id as context. search stores the response and the start of the next page.
 * convertResults, hasMore and getNextResult read that stored state, so they must only be called
 * after a search. The five-argument search also replaces the context for later calls.
 */
package com.bravelix.core.search;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.pagination.PageResponse;
import com.atlassian.confluence.api.model.pagination.SimplePageRequest;
import com.atlassian.confluence.api.model.search.SearchContext;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixString;

import java.util.ArrayList;
import java.util.List;

public class PagingCQLSearcher {
	protected String spaceKey;
	protected long pageId;
	/**
	 * The start index for the next page, or -1 when the last response reported no more results.
	 */
	protected int nextResult;
	protected PageResponse<Content> response;

	public PagingCQLSearcher() {
		super();
	}

	public PagingCQLSearcher(String contextSpaceKey) {
		this(contextSpaceKey, (AbstractPage)null);
	}

	public PagingCQLSearcher(String contextSpaceKey, long contextPageId) {
		setSpaceContext(contextSpaceKey);
		setPageContext(contextPageId);
	}

	public PagingCQLSearcher(String contextSpaceKey, AbstractPage contextPage) {
		setSpaceContext(contextSpaceKey);
		if (contextPage != null) {setPageContext(contextPage.getId());}
	}

	/**
	 * Loads the entity for each result id and skips ids with no entity, so the list can be shorter
	 * than the page.
	 */
	public List<ContentEntityObject> convertResults() {
		List<ContentEntityObject> results = new ArrayList<ContentEntityObject>();
		for (Content result : getResponse().getResults()) {
			ContentEntityObject ceo = Confluence
				.getContentEntity(result.getId().asLong());
			if (ceo != null) {results.add(ceo);}
		}
		return results;
	}

	public AbstractPage getAbstractPage() {
		return Confluence.getPageOrBlogPost(getPageId());
	}

	public int getNextResult() {
		return nextResult;
	}

	public long getPageId() {
		return pageId;
	}

	protected PageResponse<Content> getResponse() {
		return response;
	}

	/**
	 * The content id is added only when the page id resolves to a page or blog post. pageId stays
	 * 0 unless a page context was set, and getAbstractPage looks the page up again on each call.
	 */
	protected SearchContext getSearchContext() {
		com.atlassian.confluence.api.model.search.SearchContext.Builder contextBuilder = SearchContext
			.builder();
		if (BravelixString.isSet(getSpaceKey())) {
			contextBuilder.spaceKey(getSpaceKey());
		}
		if (getAbstractPage() != null) {
			contextBuilder.contentId(getAbstractPage().getContentId());
		}
		return contextBuilder.build();
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public boolean hasMore() {
		return getResponse().hasMore();
	}

	public PageResponse<Content> search(String cql, int start, int count) {
		// Blank CQL is replaced by a fixed query, so the service is still called and a response is
		// stored for the other methods.
		if (!BravelixString.isSet(cql)) {cql = "created < \"2000/01/01\"";} // No
																			// results
		SimplePageRequest pageRequest = new SimplePageRequest(start, count);
		setResponse(Confluence.getSearchService().searchContent(cql,
			getSearchContext(), pageRequest, new Expansion[0]));
		// For example, start 20 and count 10 with more results available give 30.
		setNextResult(response.hasMore() ? start + count : -1);
		return getResponse();
	}

	public PageResponse<Content> search(String cql, int start, int count,
		String contextSpaceKey, long contextPageId) {
		setSpaceContext(contextSpaceKey);
		setPageContext(contextPageId);
		return search(cql, start, count);
	}

	protected void setNextResult(int nextResult) {
		this.nextResult = nextResult;
	}

	public void setPageContext(long pageId) {
		this.pageId = pageId;
	}

	protected void setResponse(PageResponse<Content> response) {
		this.response = response;
	}

	public void setSpaceContext(String spaceKey) {
		this.spaceKey = spaceKey;
	}
}
