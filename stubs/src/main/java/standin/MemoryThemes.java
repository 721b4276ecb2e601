// Stand-in for Confluence: no part of the plug-in. Confluence's themes: the global theme key and
// each space's theme key ("plugin key:module key"). No theme plug-ins are installed.
package standin;

import com.atlassian.confluence.plugin.descriptor.ThemeModuleDescriptor;
import com.atlassian.confluence.themes.Theme;
import com.atlassian.confluence.themes.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryThemes implements ThemeManager {

	private String globalThemeKey = "com.atlassian.confluence.themes.default:default";
	private final Map<String, String> spaceThemeKeys = new HashMap<>();

	@Override
	public List<ThemeModuleDescriptor> getAvailableThemeDescriptors() {
		return new ArrayList<>();
	}

	@Override
	public synchronized String getGlobalThemeKey() {
		return globalThemeKey;
	}

	@Override
	public synchronized Theme getSpaceTheme(String spaceKey) {
		String[] keys = spaceThemeKeys.getOrDefault(spaceKey, globalThemeKey).split(":", 2);
		return new Theme() {
			@Override
			public String getModuleKey() {
				return keys.length > 1 ? keys[1] : "";
			}

			@Override
			public String getPluginKey() {
				return keys[0];
			}
		};
	}

	@Override
	public synchronized void setGlobalTheme(String themeKey) {
		globalThemeKey = themeKey;
	}

	@Override
	public synchronized void setSpaceTheme(String spaceKey, String themeKey) {
		spaceThemeKeys.put(spaceKey, themeKey);
	}
}
