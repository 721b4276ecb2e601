// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.setup;

import java.io.File;

public interface BootstrapManager {
	Object getProperty(String name);

	String getFilePathProperty(String name);

	File getSharedHome();

	File getLocalHome();

	String getWebAppContextPath();

	boolean isSetupComplete();
}
