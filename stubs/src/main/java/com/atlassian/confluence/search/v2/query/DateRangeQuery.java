// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Date;

public class DateRangeQuery implements SearchQuery {
	/**
	 * Only MODIFIED here; Confluence's query type also has CREATED.
	 */
	public enum DateRangeQueryType {
		MODIFIED
	}

	private final Date fromDate;
	private final Date toDate;
	private final boolean includeFrom;
	private final boolean includeTo;
	private final DateRangeQueryType type;

	public DateRangeQuery(Date fromDate, Date toDate, boolean includeFrom, boolean includeTo, DateRangeQueryType type) {
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.includeFrom = includeFrom;
		this.includeTo = includeTo;
		this.type = type;
	}

	public DateRangeQueryType getType() {
		return type;
	}
}
