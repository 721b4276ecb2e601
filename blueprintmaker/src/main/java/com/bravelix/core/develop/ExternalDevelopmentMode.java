/*
 * Decides whether the theme runs from an external developer directory instead of packaged files,
 * and manages a symbolic link under the install's developer folder that points there. The decision
 * reads the toggle and location kept by ExternalDevelopmentModeSettings. It creates the link when
 * the toggle is on, and turns the toggle off when the location is not a directory. Other helpers
 * build developer paths and the direct rendering servlet URL, and fetch Confluence components by
 * name from the Spring container.
 */
package com.bravelix.core.develop;

import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.themes.ThemeManager;
import com.atlassian.spring.container.ContainerManager;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixFile;

import java.io.File;
import java.util.List;

public class ExternalDevelopmentMode {

	protected static final String CONFLUENCE_INSTALL_DEVELOPER_DIRECTORY = "developer";
	protected static final String CONFLUENCE_INSTALL_PROPERTIES_DIRECTORY = "properties";

	protected static final String EXTERNAL_SYM_LINK_NAME = "theme-press";

	protected static final String NO_RENDER_SERVLET_PATH =
			"/plugins/servlet/themepress/brikitservlet";

	protected static Boolean developerMode;

	static {
		// Registered once when the class loads, so every settings change clears developerMode.
		ExternalDevelopmentModeSettings.addListener(new BravelixDeveloperSettingsListener() {
			@Override
			public void externalDevelopmentModeSettingsChanged() {
				ExternalDevelopmentMode.developerMode = null;
			}
		});
	}

	public static String confluenceInstallFileLocation(String pluginFolder) {
		// The theme-base key maps to "developer/theme-press"; any other folder, say "foo", gives
		// "developer/foo".
		if ("com.bravelix.themepress:theme-base".equals(pluginFolder)) {
			pluginFolder = EXTERNAL_SYM_LINK_NAME;
		}
		return CONFLUENCE_INSTALL_DEVELOPER_DIRECTORY + "/" + pluginFolder;
	}

	public static String externalFileLocation() {
		return ExternalDevelopmentModeSettings.getExternalLocation();
	}

	public static List getAvailableThemeDescriptors() {
		return getThemeManager().getAvailableThemeDescriptors();
	}

	/*
	 * Utility methods
	 */

	public static BootstrapManager getBootstrapManager() {
		return (BootstrapManager) ContainerManager.getComponent("bootstrapManager");
	}

	public static String getContextPath() {
		return getBootstrapManager().getWebAppContextPath();
	}

	 public static File getThemeDevFolder() {
		 return new File(Confluence.getConfluenceInstallLocation(),
				 CONFLUENCE_INSTALL_DEVELOPER_DIRECTORY);
	 }

	public static File getThemeDevSymLink() {
		 File devFolder = getThemeDevFolder();
		 return new File(devFolder, EXTERNAL_SYM_LINK_NAME);
	}

	public static ThemeManager getThemeManager() {
		return (ThemeManager) ContainerManager.getComponent("themeManager");
	}

	public static boolean hasValidExternalFiles() {
		File externalDirectory = new File(externalFileLocation());
		return externalDirectory.isDirectory();
	}

	/**
	 * When the toggle is on it first ensures the symlink exists. If the external directory is
	 * missing it logs a warning and clears the toggle, which notifies listeners, so later calls
	 * return false straight away.
	 */
	public static Boolean shouldUseExternalFiles() {
		boolean useExternal = useExternalFilesSetting();
		if (useExternal) {
			ensureThemeDevSymLink();
		}
		if (useExternal && !hasValidExternalFiles()) {
			useExternal = false;
			BravelixLog.logWarning("Can't find external developer directory " +
					new File(ExternalDevelopmentModeSettings.getExternalLocation(),
							externalFileLocation()) + "; using JAR files instead.");
			ExternalDevelopmentModeSettings.setUseThemeDevEnv(null);
		}
		return useExternal;
	}

	public static boolean useExternalFilesSetting() {
		return ExternalDevelopmentModeSettings.ENABLE_THEMEDEV_ON_VALUE
				.equals(ExternalDevelopmentModeSettings
						.shouldUseThemeDevEnv());
	}

	/**
	 * Creates the developer folder, then runs "ln -s" only when no theme-press entry exists yet,
	 * waiting for it before releasing the process. Any failure, including a system without ln, is
	 * printed and swallowed.
	 */
	public static void ensureThemeDevSymLink() {
		try {
			File symLocation = getThemeDevFolder();
			BravelixFile.ensurePathExists(symLocation);
			File symLink = getThemeDevSymLink();
			if (!symLink.exists()) {
				String source = externalFileLocation();
				Process process =
						Runtime.getRuntime().exec(
								new String[] { "ln", "-s", source, symLink.getAbsolutePath() });
				process.waitFor();
				process.destroy();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void removeThemeDevSymLink() {
		// Only acts while the toggle is on, so turning the toggle off first leaves the link in
		// place.
		if (!useExternalFilesSetting()) {
			return;
		}
		File symLink = getThemeDevSymLink();
		if (symLink.exists()) {
			symLink.delete();
		}
	}

	public static String themeKeyOnly() {
		String themeKey = "com.bravelix.themepress:theme-base";
		// Takes the part after the first colon, giving "theme-base".
		return themeKey.substring(themeKey.indexOf(':') + 1);
	}

	/**
	 * Return the URL of the direct rendering servlet.
	 * 
	 * @param aThemeKey
	 *            the theme key (not used)
	 * @return The direct rendering URL
	 */
	public static String directURL(String aThemeKey) {
		// With context path "/wiki" this returns "/wiki/plugins/servlet/themepress/brikitservlet".
		return getContextPath() + NO_RENDER_SERVLET_PATH;
	}

	public static boolean isDesigning() {
		// cachesEnabled already returns false in developer mode, so this has the same value as
		// !cachesEnabled(), but it evaluates developer mode twice.
		return isDeveloperMode() || !ExternalDevelopmentModeSettings.cachesEnabled();
	}

	public static boolean isDeveloperMode() {
		// Recomputed on every call, with the symlink and toggle-reset side effects of
		// shouldUseExternalFiles.
		return shouldUseExternalFiles();
	}

}
