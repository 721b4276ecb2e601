/*
 * Page blueprint for copying an existing page: it reuses that page's title and applied workflow,
 * has no fields, and is recognised by a reserved name compared without regard to case.
 */
package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.pages.AbstractPage;

import java.util.ArrayList;

public class CopyPageBlueprint extends PageBlueprint
{
	public static final String COPY_PAGE_BLUEPRINT_NAME = "@copy-page";

	public CopyPageBlueprint(String spaceKey, AbstractPage pageToCopy) {

		super(COPY_PAGE_BLUEPRINT_NAME, spaceKey, pageToCopy.getTitle(),
			null,
			new ArrayList<BlueprintField>(),
			PageBlueprintType.PAGE, null, PageBlueprint.appliedWorkflow(pageToCopy));

	}

	static public boolean isCopyPage(String blueprintName) {
		return COPY_PAGE_BLUEPRINT_NAME.equalsIgnoreCase(blueprintName);
	}

}
