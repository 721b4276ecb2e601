package com.bravelix.core.comalaworkflowsservice;

import org.osgi.framework.BundleContext;

/**
 * Utility class to handle Comala Workflows availability. Builds a Comala from
 * the tracked Comala Workflows services.
 * 
 */
public class ComalaServiceFactory extends OptionalService<Object, Object, Object, Object> {

	public ComalaServiceFactory(BundleContext bundleContext) {
		// A null class from ComalaAccessor fails here with NullPointerException.
		super(bundleContext, ComalaAccessor.getApprovalServiceClass(), ComalaAccessor.getStateServiceClass(),
				ComalaAccessor.getTaskServiceClass(), ComalaAccessor.getWorkflowServiceClass());
	}

	/**
	 * Builds a new Comala on each call; services not currently registered are passed as null.
	 */
	public Comala get() {
		return new Comala(getApprovalService(), getStateService(), getTaskService(), getWorkflowService());
	}

}
