// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.search.v2.SearchSort;

public class CreatedSort implements SearchSort {
	/**
	 * No ASCENDING constant, unlike Confluence's.
	 */
	public static final CreatedSort DESCENDING = new CreatedSort(false);

	private final boolean ascending;

	private CreatedSort(boolean ascending) {
		this.ascending = ascending;
	}

	public boolean isAscending() {
		return ascending;
	}
}
