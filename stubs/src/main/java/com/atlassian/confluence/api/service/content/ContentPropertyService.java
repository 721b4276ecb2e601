// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.api.service.content;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.JsonContentProperty;

public interface ContentPropertyService {
	ContentPropertyFinder find(Expansion... expansions);

	void create(JsonContentProperty property);

	void update(JsonContentProperty property);

	void delete(JsonContentProperty property);
}
