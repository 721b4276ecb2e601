// Stand-in for Confluence: no part of the plug-in. Creates Confluence's components, in memory,
// and registers them under the names that the plug-in asks the container for.
package standin;

import com.atlassian.spring.container.ContainerManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public class HostComponents {

	private static final AtomicLong ids = new AtomicLong(1000);

	/** A new id for content, spaces and other entities. */
	public static long nextId() {
		return ids.incrementAndGet();
	}

	/** Creates and registers every component; Confluence's home folder is the given folder. */
	public static void start(File confluenceHome) {
		confluenceHome.mkdirs();
		// One object answers to all the names given; in Confluence each of these names is a bean
		// of its own.
		register(new MemoryPages(), "pageManager", "contentEntityManager", "trashManager");
		register(new MemorySpaces(), "spaceManager");
		register(new MemoryLabels(), "labelManager", "spaceLabelManager", "labelDao");
		register(new MemoryUsers(), "userAccessor", "groupManager", "userManager");
		register(new MemoryPermissions(), "permissionManager", "spacePermissionManager", "contentPermissionManager");
		register(new MemoryProperties(), "contentPropertyManager", "propertySetManager", "bandanaManager");
		register(new MemoryAttachments(confluenceHome), "attachmentManager", "fileUploadManager");
		register(new MemoryPageTemplates(), "pageTemplateManager");
		register(new PluginI18n(), "i18NBeanFactory", "localeManager");
		register(new HostSettings(confluenceHome), "bootstrapManager", "settingsManager", "formatSettingsManager");
		register(new HostGateKeeper(), "gateKeeper");
		register(new MemoryCacheManager(), "cacheManager");
		register(new MemoryThemes(), "themeManager");
		register(new HostIndex(), "indexManager", "indexTaskFactory");
		register(new StorageXhtmlContent(), "xhtmlContent");
		register(new StorageRenderer(), "viewRenderer", "editRenderer");
		register(new StorageMacroParameterTypeParser(), "macroParameterTypeParser");
	}

	protected static void register(Object component, String... names) {
		for (String name : names) {
			ContainerManager.registerComponent(name, component);
		}
	}
}
