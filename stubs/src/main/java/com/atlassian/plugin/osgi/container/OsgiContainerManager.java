// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.plugin.osgi.container;

import org.osgi.util.tracker.ServiceTracker;

public interface OsgiContainerManager {

	ServiceTracker getServiceTracker(String serviceClassName);
}
