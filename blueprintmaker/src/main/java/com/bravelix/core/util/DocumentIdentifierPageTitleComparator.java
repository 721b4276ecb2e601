/*
 * Sorts pages by title without regard to case, and treats a null title as the empty string so that
 * untitled pages come first.
 */
package com.bravelix.core.util;

import com.atlassian.confluence.pages.Page;

import java.util.Comparator;

/**
 * Orders pages by title, ignoring case.
 */
public class DocumentIdentifierPageTitleComparator implements Comparator<Page> {

	@Override
	public int compare(Page page1, Page page2) {
		return String.CASE_INSENSITIVE_ORDER.compare(
				page1.getTitle() == null ? "" : page1.getTitle(),
				page2.getTitle() == null ? "" : page2.getTitle());
	}
}
