// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.search.v2.SearchSort;

public class TitleSort implements SearchSort {
	public static final TitleSort ASCENDING = new TitleSort(true);

	private final boolean ascending;

	private TitleSort(boolean ascending) {
		this.ascending = ascending;
	}

	public boolean isAscending() {
		return ascending;
	}
}
