/*
 * Checks how link text of the form space key, colon, title is split, including blog post dates and
 * bracketed links.
 */
package com.bravelix.core.confluence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ConfluenceLinkTextTest {

	@Test
	void linkTextGivesSpaceKeyTitleAndBlogDate() {
		// Only the first colon separates the space key, so the title keeps its own colon; text
		// without a colon has no space key.
		assertEquals("DOC", Confluence.spaceKeyFromLinkText("DOC:Release notes: 2.0"));
		assertEquals("Release notes: 2.0", Confluence.pageTitleFromLinkText("DOC:Release notes: 2.0"));
		assertNull(Confluence.spaceKeyFromLinkText("Home"));
		assertEquals("Home", Confluence.pageTitleFromLinkText("Home"));
		assertEquals("/2013/09/24/", Confluence.getDateFromLinkText("DOC:/2013/09/24/take-notes"));
		assertNull(Confluence.getDateFromLinkText("DOC:take-notes"));
		assertEquals("take-notes", Confluence.blogPostTitleFromLinkText("DOC:/2013/09/24/take-notes"));
		assertEquals("Some Page", Confluence.parseLink("[DOC:Some Page]").getDestinationTitle());
		assertEquals("DOC", Confluence.parseLink("DOC:Some Page").getSpaceKey());
	}
}
