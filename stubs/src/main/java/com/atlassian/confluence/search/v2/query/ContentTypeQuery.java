// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class ContentTypeQuery implements SearchQuery {
	private final Set<ContentTypeEnum> contentTypes;

	public ContentTypeQuery(Collection<ContentTypeEnum> contentTypes) {
		this.contentTypes = Collections.unmodifiableSet(EnumSet.copyOf(contentTypes));
	}

	public Set<ContentTypeEnum> getContentTypes() {
		return contentTypes;
	}
}
