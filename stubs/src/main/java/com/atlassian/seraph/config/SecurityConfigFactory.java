// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.seraph.config;

import com.atlassian.spring.container.ContainerManager;

public class SecurityConfigFactory {
	public static SecurityConfig getInstance() {
		// Seraph builds this from seraph-config.xml, but here it is only looked up in the
		// container and fails when none is registered.
		return (SecurityConfig) ContainerManager.getComponent("securityConfig");
	}
}
