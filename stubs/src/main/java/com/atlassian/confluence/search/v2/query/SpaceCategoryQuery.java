// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.search.service.SpaceCategoryEnum;
import com.atlassian.confluence.search.v2.SearchQuery;

public class SpaceCategoryQuery implements SearchQuery {
	private final SpaceCategoryEnum spaceCategory;
	private final LabelManager labelManager;

	public SpaceCategoryQuery(SpaceCategoryEnum spaceCategory, LabelManager labelManager) {
		this.spaceCategory = spaceCategory;
		this.labelManager = labelManager;
	}

	public LabelManager getLabelManager() {
		return labelManager;
	}
}
