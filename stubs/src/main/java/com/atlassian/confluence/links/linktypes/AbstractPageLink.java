// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.links.linktypes;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;

public class AbstractPageLink {

	/** The id of an anchor on the page: the page title and the anchor name without white space, joined by "-". */
	public static String generateAnchor(PageContext pageContext, String anchorName) {
		ContentEntityObject entity = pageContext == null ? null : pageContext.getEntity();
		String title = entity == null || entity.getTitle() == null ? "" : entity.getTitle();
		return title.replaceAll("\\s", "") + "-" + (anchorName == null ? "" : anchorName.replaceAll("\\s", ""));
	}
}
