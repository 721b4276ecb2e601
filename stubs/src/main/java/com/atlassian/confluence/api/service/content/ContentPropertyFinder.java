// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.api.service.content;

import com.atlassian.confluence.api.model.content.JsonContentProperty;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.fugue.Option;

public interface ContentPropertyFinder {
	ContentPropertyFinder withContentId(ContentId contentId);

	ContentPropertyFinder withPropertyKey(String key);

	Option<JsonContentProperty> fetchOne();
}
