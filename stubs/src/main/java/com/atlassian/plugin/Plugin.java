// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.plugin;

import java.util.Date;

public interface Plugin {

	Date getDateLoaded();
}
