// Stand-in for Confluence: no part of the plug-in. Confluence's plug-in accessor: the one plug-in
// that the host loaded is installed and enabled, with all its modules, and so is Comala Workflows
// (its stand-in); no other plug-in is.
package standin;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;

import java.util.Date;

public class HostPlugins implements PluginAccessor {

	static final String COMALA_WORKFLOWS_KEY = "com.comalatech.workflow";

	private final String pluginKey;
	private final Date loaded = new Date();

	public HostPlugins(String pluginKey) {
		this.pluginKey = pluginKey;
	}

	@Override
	public Plugin getEnabledPlugin(String key) {
		return isPluginEnabled(key) ? () -> loaded : null;
	}

	@Override
	public boolean isPluginEnabled(String key) {
		return pluginKey.equals(key) || COMALA_WORKFLOWS_KEY.equals(key);
	}

	@Override
	public boolean isPluginModuleEnabled(String completeModuleKey) {
		return completeModuleKey != null && completeModuleKey.startsWith(pluginKey + ":");
	}
}
