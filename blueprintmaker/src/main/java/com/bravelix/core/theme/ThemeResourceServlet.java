/*
 * Resolves where theme-press resources live and opens them, either through a plugin theme's
 * resource descriptors on the classpath or, in external development mode, from files on disk.
 * Themes are looked up through the Confluence theme manager by complete key, and resources by
 * name. Their locations feed path builders that join a base location and a filename with "/". The
 * static parseFileLocation field is shared state: parseFileLocation(String) sets it, the
 * development settings listener clears it, and the classpath branches of themeResource and
 * themeResources read it.
 */
package com.bravelix.core.theme;

import com.atlassian.confluence.plugin.descriptor.ThemeModuleDescriptor;
import com.atlassian.core.util.ClassLoaderUtils;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.elements.ResourceDescriptor;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.develop.BravelixDeveloperSettingsListener;
import com.bravelix.core.develop.ExternalDevelopmentMode;
import com.bravelix.core.develop.ExternalDevelopmentModeSettings;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServlet;

import org.apache.commons.collections.EnumerationUtils;

public class ThemeResourceServlet extends HttpServlet {
	public static final String THEME_KEY = "com.bravelix.themepress:theme-base";
	public static final String THEME_MODULE_KEY = "theme-base";
	protected static final String THEME_RESOURCE_DESCRIPTOR_TAG = "theme-press/";
	protected static final String BUILT_IN_THEMES_RESOURCE_DESCRIPTOR_TAG = "themes/";
	protected static final String RENDER_SERVLET_PATH = "/plugins/servlet/themepress";

	static {
		// Registered once at class load; whenever the development settings change, the stored
		// location is cleared so a value computed under the previous mode is not kept.
		ExternalDevelopmentModeSettings
			.addListener(new BravelixDeveloperSettingsListener() {
				@Override
				public void externalDevelopmentModeSettingsChanged() {
					ThemeResourceServlet.parseFileLocation = null;
				}
			});
	}

	public static String directURL() {
		return ExternalDevelopmentMode.directURL(THEME_KEY);
	}

	/**
	 * Developer mode uses the external location; otherwise it uses the embedded location of the
	 * base theme's theme-press/ resource.
	 */
	protected static String externalFileLocation() {
		if (ExternalDevelopmentMode.isDeveloperMode()) {
			return ExternalDevelopmentMode.externalFileLocation();
		}
		return getEmbeddedFileLocation(THEME_KEY);
	}

	protected static String getEmbeddedDirectURL(String aThemeKey) {
		return Confluence.getContextPath() + "/download/resources/" + aThemeKey + "/theme-press";
	}

	protected static String getEmbeddedFileLocation(String moduleKey) {
		String embeddedResourceDirectory = getThemeResourceDescriptorLocation(moduleKey);
		// Drops one trailing separator, so a descriptor location of "templates/theme-press/"
		// becomes "templates/theme-press" and callers can append "/" plus a filename without
		// doubling it.
		if (embeddedResourceDirectory.endsWith("/") || embeddedResourceDirectory.endsWith("\\")) {
			embeddedResourceDirectory = embeddedResourceDirectory.substring(0,
				Math.max(0, embeddedResourceDirectory.length() - 1));
		}
		return embeddedResourceDirectory;
	}

	/**
	 * Shared by parseFileLocation(String), the settings listener and the classpath lookups; null
	 * until parseFileLocation(String) runs.
	 */
	protected static String parseFileLocation;

	private static String getParseFileLocation() {
		return parseFileLocation;
	}

	/**
	 * Uses the embedded location whatever the development mode; a null filename yields the bare
	 * directory.
	 */
	public static String getPluginResource(String aFilename) {
		String location = getEmbeddedFileLocation(THEME_KEY);
		if (aFilename == null) {
			return location;
		}
		return location + "/" + aFilename;
	}

	public static String getServerFileLocation(String aFilename) {
		String location = externalFileLocation();
		if (aFilename == null) {
			return location;
		}
		return location + "/" + aFilename;
	}

	/**
	 * Scans the available themes for an exact complete-key match; returns null when none matches.
	 */
	protected static ThemeModuleDescriptor getThemeDescriptor(String aThemeKey) {
		for (Iterator descriptorsIt = Confluence.getThemeManager()
			.getAvailableThemeDescriptors().iterator(); descriptorsIt.hasNext();) {
			ThemeModuleDescriptor descriptor = (ThemeModuleDescriptor) descriptorsIt.next();
			if (descriptor.getCompleteKey().equals(aThemeKey)) {
				return descriptor;
			}
		}
		return null;
	}

	protected static ResourceDescriptor getThemeResourceDescriptor(String aThemeKey) {
		return getThemeResourceDescriptor(aThemeKey, THEME_RESOURCE_DESCRIPTOR_TAG);
	}

	/**
	 * Finds the resource descriptor with the given name in the theme's module,
	 * or null if the theme or the resource is not present.
	 */
	protected static ResourceDescriptor getThemeResourceDescriptor(String aThemeKey,
		String resourceName) {

		ThemeModuleDescriptor themeDescriptor = getThemeDescriptor(aThemeKey);
		if (themeDescriptor == null) {
			return null;
		}
		for (Iterator resourceDescriptorsIt = themeDescriptor.getResourceDescriptors()
			.iterator(); resourceDescriptorsIt.hasNext();) {
			ResourceDescriptor resourceDescriptor = (ResourceDescriptor) resourceDescriptorsIt
				.next();
			if (resourceDescriptor.getName().equals(resourceName)) {
				return resourceDescriptor;
			}
		}
		return null;
	}

	/**
	 * Only the base theme key is resolved through its theme-press/ descriptor; any other key is
	 * returned unchanged and used as the location itself. A missing descriptor gives an empty
	 * string.
	 */
	protected static String getThemeResourceDescriptorLocation(String moduleKey) {
		if (!THEME_KEY.equals(moduleKey)) {
			return moduleKey;
		}
		ResourceDescriptor resourceDescriptor = getThemeResourceDescriptor(moduleKey);
		if (resourceDescriptor == null) {
			return "";
		}
		return resourceDescriptor.getLocation();
	}

	/**
	 * Looks up the base theme's themes/ resource instead of theme-press/, and returns an empty
	 * string when it is absent.
	 */
	protected static String getThemeResourceLocation() {
		ResourceDescriptor resourceDescriptor = getThemeResourceDescriptor(THEME_KEY,
			BUILT_IN_THEMES_RESOURCE_DESCRIPTOR_TAG);
		if (resourceDescriptor == null) {
			return "";
		}
		return resourceDescriptor.getLocation();
	}

	public static Plugin getZenPlugin() {
		return getThemeDescriptor(THEME_KEY).getPlugin();
	}

	public static Date getZenPluginLoaded() {
		return getZenPlugin().getDateLoaded();
	}

	/**
	 * Stores the result in the shared field before returning it, so in non-developer mode this
	 * must run before themeResource or themeResources, which read that field.
	 */
	public static String parseFileLocation(String moduleKey) {
		parseFileLocation = null;
		if (parseFileLocation == null) {
			parseFileLocation = ExternalDevelopmentMode.isDeveloperMode()
				? ExternalDevelopmentMode.confluenceInstallFileLocation(moduleKey)
				: getEmbeddedFileLocation(moduleKey);
		}
		return parseFileLocation;
	}

	public static String renderURL() {
		return Confluence.getContextPath() + RENDER_SERVLET_PATH;
	}

	/**
	 * In developer mode a missing file throws FileNotFoundException; otherwise the file is loaded
	 * from the classpath under the stored parse location.
	 */
	public static InputStream themeResource(String aFilename) throws FileNotFoundException {
		if (ExternalDevelopmentMode.isDeveloperMode()) {
			return new FileInputStream(new File(getServerFileLocation(aFilename)));
		}
		return ClassLoaderUtils.getResourceAsStream(getParseFileLocation() + "/" + aFilename,
			ThemeResourceServlet.class);
	}

	public static InputStream themeResourceFromJar(String aFilename) throws FileNotFoundException {
		return ClassLoaderUtils.getResourceAsStream(getThemeResourceLocation() + "/" + aFilename,
			ThemeResourceServlet.class);
	}

	/**
	 * Read failures, including a missing file in developer mode, are logged and turned into an
	 * empty string.
	 */
	public static String themeResourceTextContents(String aFilename) {
		try {
			return BravelixFile.readInputStream(themeResource(aFilename));
		} catch (IOException ex) {
			BravelixLog.logError("Failed to read theme resource file: " + aFilename, ex);
			return "";
		}
	}

	/**
	 * Developer mode returns the File entries of the directory, or an empty list if the path is
	 * not a directory. Otherwise it returns the classpath resources found for the path, so the
	 * element types differ by mode.
	 */
	public static List themeResources(String aLocation) throws IOException {
		if (ExternalDevelopmentMode.isDeveloperMode()) {
			File dir = new File(getServerFileLocation(aLocation));
			return dir.isDirectory() ? Arrays.asList(dir.listFiles()) : new ArrayList<File>();
		}

		Enumeration resources = ClassLoaderUtils.getResources(
			getParseFileLocation() + "/" + aLocation, ThemeResourceServlet.class);
		return EnumerationUtils.toList(resources);
	}
}
