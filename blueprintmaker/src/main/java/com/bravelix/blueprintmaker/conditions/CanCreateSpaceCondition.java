package com.bravelix.blueprintmaker.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.bravelix.blueprintmaker.model.BlueprintDefinitions;
import com.bravelix.core.confluence.Confluence;

/**
 * 
 * Shows a web item only to users who may create spaces
 * or who belong to one of the configured create-space groups.
 *
 */
public class CanCreateSpaceCondition extends BaseConfluenceCondition 
	{
	@Override
	protected boolean shouldDisplay(WebInterfaceContext context) 
		{
		// Group membership is only checked when the user lacks create-space permission; either one
		// alone is enough to show the item.
		return Confluence.canCreateSpace() || Confluence.isGroupMember(BlueprintDefinitions.getCreateSpaceGroups());
		}
	}
