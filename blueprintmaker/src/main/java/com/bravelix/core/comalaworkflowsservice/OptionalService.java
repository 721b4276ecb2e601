/*
 * Tracks four OSGi services by class name, one ServiceTracker each, and hands back the current
 * service cast to its expected type. Spring drives the lifecycle: afterPropertiesSet opens the
 * trackers and destroy closes them, so the getters only see services between those calls.
 */
package com.bravelix.core.comalaworkflowsservice;

import com.google.common.base.Preconditions;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * An OSGi service tracker for use in Spring.
 */
public abstract class OptionalService<T1, T2, T3, T4> implements InitializingBean, DisposableBean {

	private final Class<T1> approvalType;
	private final Class<T2> stateType;
	private final Class<T3> taskType;
	private final Class<T4> workflowType;
	private final ServiceTracker approvalTracker;
	private final ServiceTracker stateTracker;
	private final ServiceTracker taskTracker;
	private final ServiceTracker workflowTracker;

	public OptionalService(BundleContext bundleContext, Class<T1> approvalType, Class<T2> stateType,
			Class<T3> taskType, Class<T4> workflowType) {
		// Each type must be non-null; a type whose class could not be loaded stops construction
		// with an exception.
		this.approvalType = Preconditions.checkNotNull(approvalType, "approvalType");
		this.stateType = Preconditions.checkNotNull(stateType, "stateType");
		this.taskType = Preconditions.checkNotNull(taskType, "taskType");
		this.workflowType = Preconditions.checkNotNull(workflowType, "workflowType");
		// The null customizer means the trackers keep the raw service objects with no extra
		// handling.
		this.approvalTracker = new ServiceTracker(bundleContext, approvalType.getName(), null);
		this.stateTracker = new ServiceTracker(bundleContext, stateType.getName(), null);
		this.taskTracker = new ServiceTracker(bundleContext, taskType.getName(), null);
		this.workflowTracker = new ServiceTracker(bundleContext, workflowType.getName(), null);
	}

	protected final T1 getApprovalService() {
		// Returns null when no matching service is registered or the tracker is not open, since
		// casting null gives null.
		return this.approvalType.cast(approvalTracker.getService());
	}

	protected final T2 getStateService() {
		return this.stateType.cast(stateTracker.getService());
	}

	protected final T3 getTaskService() {
		return this.taskType.cast(taskTracker.getService());
	}

	protected final T4 getWorkflowService() {
		return this.workflowType.cast(workflowTracker.getService());
	}

	public void afterPropertiesSet() throws Exception {
		approvalTracker.open();
		stateTracker.open();
		taskTracker.open();
		workflowTracker.open();
	}

	public final void destroy() {
		// Closing releases the tracked service references; the getters return null afterwards.
		approvalTracker.close();
		stateTracker.close();
		taskTracker.close();
		workflowTracker.close();
	}
}
