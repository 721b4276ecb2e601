// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.v2.searchfilter;

import com.atlassian.confluence.search.v2.SearchFilter;

public class SiteSearchPermissionsSearchFilter implements SearchFilter {
	private static final SiteSearchPermissionsSearchFilter INSTANCE = new SiteSearchPermissionsSearchFilter();

	private SiteSearchPermissionsSearchFilter() {
	}

	public static SiteSearchPermissionsSearchFilter getInstance() {
		return INSTANCE;
	}
}
