// Stand-in for Confluence: no part of the plug-in. Confluence's bootstrap, global and format settings:
// the home folder (the setting confluence.home), the temporary folder for uploads and
// downloads, the base URL (the setting confluence.baseUrl) and the site's time zone.
package standin;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.setup.settings.SettingsManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class HostSettings implements BootstrapManager, SettingsManager, FormatSettingsManager {

	public static final String CONTEXT_PATH = "/confluence";

	private final File home;
	private final Map<String, Object> properties = new HashMap<>();
	private Settings settings = new Settings();
	private final ContentEntityObject globalDescription = new ContentEntityObject() {
		@Override
		public String getType() {
			return "globaldescription";
		}
	};

	public HostSettings(File home) {
		this.home = home;
		File temp = new File(home, "temp");
		temp.mkdirs();
		properties.put("struts.multipart.saveDir", temp.getPath());
		properties.put("webwork.multipart.saveDir", temp.getPath());
		settings.setBaseUrl(System.getProperty("confluence.baseUrl", "http://localhost:8090" + CONTEXT_PATH));
		settings.setSiteTitle("Confluence");
		settings.setTimeZone(TimeZone.getInstance(java.util.TimeZone.getDefault().getID()));
		globalDescription.setId(HostComponents.nextId());
	}

	@Override
	public Object getProperty(String name) {
		return properties.get(name);
	}

	@Override
	public String getFilePathProperty(String name) {
		Object value = properties.get(name);
		return value == null ? null : value.toString();
	}

	@Override
	public File getSharedHome() {
		return home;
	}

	/**
	 * The same folder as getSharedHome, whereas in Confluence Data Center the local home and the
	 * shared home are separate folders.
	 */
	@Override
	public File getLocalHome() {
		return home;
	}

	@Override
	public String getWebAppContextPath() {
		return CONTEXT_PATH;
	}

	/**
	 * Always true here, whereas Confluence reports whether its setup has been completed.
	 */
	@Override
	public boolean isSetupComplete() {
		return true;
	}

	@Override
	public Settings getGlobalSettings() {
		return settings;
	}

	@Override
	public void updateGlobalSettings(Settings settings) {
		this.settings = settings;
	}

	@Override
	public ContentEntityObject getGlobalDescription() {
		return globalDescription;
	}
}
