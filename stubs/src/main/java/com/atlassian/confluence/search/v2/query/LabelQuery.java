// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;

public class LabelQuery implements SearchQuery {
	private final String labelString;

	public LabelQuery(String labelString) {
		this.labelString = labelString;
	}

	public String getLabelString() {
		return labelString;
	}
}
