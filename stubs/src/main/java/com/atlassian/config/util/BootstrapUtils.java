// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.config.util;

import com.atlassian.spring.container.ContainerManager;

import org.springframework.context.ApplicationContext;

public class BootstrapUtils {
	public static ApplicationContext getBootstrapContext() {
		return (ApplicationContext) ContainerManager.getComponent("bootstrapContext");
	}
}
