/*
 * Web-interface condition that shows its item only while ExternalDevelopmentMode reports developer
 * mode, ignoring the request context.
 */
package com.bravelix.core.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.bravelix.core.develop.ExternalDevelopmentMode;

public class DeveloperModeEnabledCondition extends BaseConfluenceCondition {

	@Override
    protected boolean shouldDisplay(WebInterfaceContext context) {
        // Each check runs shouldUseExternalFiles, so it may create the developer symlink or clear
        // the toggle.
        return ExternalDevelopmentMode.isDeveloperMode();
    }

}
