/*
 * Keeps a shared, periodically rebuilt Comala for the workflow plugin. getComala drops the cached
 * instance every 15 seconds. initComala then checks that the plugin is enabled and its service
 * classes load, destroys the previous service factory, has Spring build a new one, and asks it for
 * a Comala. The Class getters look the plugin's types up by name and return null when they are
 * absent, which the factory's constructor rejects.
 */
package com.bravelix.core.comalaworkflowsservice;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.spring.container.ContainerManager;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;

import java.util.Date;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/**
 * Gives access to Comala Workflows when that plugin is enabled. The Comala
 * object is recreated at most every 15 seconds.
 */
public class ComalaAccessor {

	/**
	 * Shared by all callers and only touched from within the synchronized getComala.
	 */
	private static Comala comala;
	private static ComalaServiceFactory comalaServiceFactory;
	private static long timestamp = 0;

	public static synchronized Comala getComala() {
		// Starting from a timestamp of 0, the first call always refreshes; after that, a call 10
		// seconds on reuses the instance and one 16 seconds on rebuilds it. While comala stays
		// null, such as when the plugin is disabled, every call retries initComala.
		if (new Date().getTime() - timestamp > 15 * 1000) {
			timestamp = new Date().getTime();
			comala = null;
		}
		if (comala == null) {
			initComala();
		}
		return comala;
	}

	/**
	 * Creates Comala if the Comala Workflows plugin is enabled.
	 */
	private static void initComala() {
		PluginAccessor pluginAccessor = (PluginAccessor) ContainerManager.getComponent("pluginAccessor");
		Plugin comalaPlugin = pluginAccessor.getEnabledPlugin("com.comalatech.workflow");
		if (comalaPlugin != null) {
			try {
				Class<?> comalaServiceFactoryClass = getComalaServiceFactoryClass();
				if (comalaServiceFactoryClass != null) {
					if (comalaServiceFactory != null) {
						// The old factory's service trackers are closed before it is replaced, so
						// they are not left open.
						comalaServiceFactory.destroy();
					}
					// Constructor autowiring supplies the bundle context, and full bean creation
					// also runs afterPropertiesSet, which opens the trackers before get reads
					// them.
					comalaServiceFactory = (ComalaServiceFactory) Confluence.getApplicationContext()
							.getAutowireCapableBeanFactory().createBean(comalaServiceFactoryClass,
									AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
					comala = comalaServiceFactory.get();
				}
			} catch (Exception e) {
				BravelixLog.logDebug("Could not create Comala", e);
			}
		}
	}

	private static Class<?> getComalaServiceFactoryClass() {
		try {
			// Check that the Comala Workflows service classes are available
			ClassLoader classLoader = ComalaAccessor.class.getClassLoader();
			classLoader.loadClass("com.comalatech.workflow.ApprovalService");
			classLoader.loadClass("com.comalatech.workflow.StateService");
			classLoader.loadClass("com.comalatech.workflow.TaskService");
			classLoader.loadClass("com.comalatech.workflow.WorkflowService");

			// Now load the factory class
			return classLoader.loadClass("com.bravelix.core.comalaworkflowsservice.ComalaServiceFactory");
		} catch (Exception e) {
			// Classes are unavailable. This is OK.
			BravelixLog.log("Comala Workflows classes are unavailable.");
			return null;
		}
	}

	public static Class getApprovalServiceClass() {
		try {
			return Class.forName("com.comalatech.workflow.ApprovalService");
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static Class getStateChangeEventClass() {
		try {
			return Class.forName("com.comalatech.workflow.event.StateChangeEvent");
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static Class getStateServiceClass() {
		try {
			return Class.forName("com.comalatech.workflow.StateService");
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static Class getTaskServiceClass() {
		try {
			return Class.forName("com.comalatech.workflow.TaskService");
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static Class getWorkflowServiceClass() {
		try {
			return Class.forName("com.comalatech.workflow.WorkflowService");
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

}
