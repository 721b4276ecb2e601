// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.content.render.xhtml.links;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.links.OutgoingLink;

import java.util.Set;

public interface OutgoingLinksExtractor {

	Set<OutgoingLink> extract(ContentEntityObject content);
}
