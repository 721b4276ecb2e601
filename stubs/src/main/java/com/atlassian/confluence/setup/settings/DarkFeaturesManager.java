// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.setup.settings;

import com.atlassian.confluence.user.ConfluenceUser;

public interface DarkFeaturesManager {
	DarkFeatures getDarkFeatures(ConfluenceUser user);
}
