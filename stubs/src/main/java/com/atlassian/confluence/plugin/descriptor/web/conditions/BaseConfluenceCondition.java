// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

public abstract class BaseConfluenceCondition {

	protected abstract boolean shouldDisplay(WebInterfaceContext context);
}
