// Stand-in for Confluence: no part of the plug-in. Confluence's OSGi container with Comala Workflows
// installed: an Apache Felix framework whose bundle context carries the four Comala Workflows
// services (their stand-ins); and Confluence's bootstrap application context, where Spring finds
// that bundle context for the beans that the plug-in creates.
package standin;

import com.comalatech.workflow.ApprovalService;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.TaskService;
import com.comalatech.workflow.WorkflowService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.springframework.context.support.GenericApplicationContext;

public class HostOsgi {

	/** Comala Workflows' states, which the host sets as Comala would. */
	public static final StateService COMALA_STATES = new StateService();

	private static Felix framework;

	/**
	 * The bootstrap application context. The framework starts once, at the first call, with its
	 * storage in Confluence's home folder, and the Comala Workflows services are registered in it.
	 */
	public static synchronized GenericApplicationContext bootstrapContext(File confluenceHome) throws BundleException {
		if (framework == null) {
			Map<String, String> config = new HashMap<>();
			config.put(Constants.FRAMEWORK_STORAGE, new File(confluenceHome, "osgi-cache").getAbsolutePath());
			config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
			framework = new Felix(config);
			framework.start();
			BundleContext bundleContext = framework.getBundleContext();
			bundleContext.registerService(ApprovalService.class, new ApprovalService(), null);
			bundleContext.registerService(StateService.class, COMALA_STATES, null);
			bundleContext.registerService(TaskService.class, new TaskService(), null);
			bundleContext.registerService(WorkflowService.class, new WorkflowService(COMALA_STATES), null);
		}
		GenericApplicationContext bootstrapContext = new GenericApplicationContext();
		bootstrapContext.getBeanFactory().registerSingleton("bundleContext", framework.getBundleContext());
		bootstrapContext.refresh();
		return bootstrapContext;
	}
}
