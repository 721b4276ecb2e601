// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.core;

import com.atlassian.config.ConfigurationException;

public interface ConfluenceSidManager {

	/** The server id of this installation. */
	String getSid() throws ConfigurationException;
}
