/*
 * Stores developer-mode settings in Bandana, using a ConfluenceBandanaContext created without a
 * space. It keeps an on/off toggle and an external location under keys built from the developer
 * key and the theme key, and a separate cache-disable flag. Each setter writes its value and then
 * notifies the registered listeners, which is how ExternalDevelopmentMode learns of changes.
 * Readers return trimmed or defaulted strings, and the cache state also depends on developer mode.
 */
package com.bravelix.core.develop;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.spring.container.ContainerManager;
import com.bravelix.core.util.BravelixString;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExternalDevelopmentModeSettings {

	public static final String BRAVELIX_DEVELOPER_KEY = "bravelix.developer";
	public static final String THEMEDEV_TOGGLE_KEY = "toggle";
	public static final String EXTERNAL_LOCATION_KEY = "location";
	public static final String DISABLE_CACHES_KEY = "com.bravelix.disable.caches";

	public static final String EXTERNAL_LOCATION_DEFAULT =
			"/repos/bravelix-theme-press/src/main/resources/theme-press";

	public static final String ENABLE_THEMEDEV_ON_VALUE = "on";

	/**
	 * Created on first use by getListeners.
	 */
	protected static List<BravelixDeveloperSettingsListener> listeners;

	protected static List<BravelixDeveloperSettingsListener> getListeners() {
		if (listeners == null) {
			listeners = new ArrayList<BravelixDeveloperSettingsListener>();
		}
		return listeners;
	}

	public static void addListener(BravelixDeveloperSettingsListener aListener) {
		getListeners().add(aListener);
	}

	public static void removeListener(BravelixDeveloperSettingsListener aListener) {
		getListeners().remove(aListener);
	}

	protected static void notifyListeners() {
		// Iterates over a copy, so a listener may add or remove listeners during notification
		// without breaking the loop.
		List<BravelixDeveloperSettingsListener> listenerCopy =
				new ArrayList<BravelixDeveloperSettingsListener>(
						getListeners());
		for (BravelixDeveloperSettingsListener listener : listenerCopy) {
			listener.externalDevelopmentModeSettingsChanged();
		}
	}

	// Generic cache methods

	public static boolean cachesEnabled() {
		// The false argument limits the lookup to this context. Any string that isSet accepts
		// disables caches, not only "on", and developer mode disables them too.
		String cacheSetting = (String) getBandanaManager().getValue(
				new ConfluenceBandanaContext(), DISABLE_CACHES_KEY, false);
		return 	!BravelixString.isSet(cacheSetting)
				&& !ExternalDevelopmentMode.isDeveloperMode();
	}

	public static void disableCaches() {
		// Reuses the "on" constant as the stored flag value; storing null in enableCaches clears
		// it.
		getBandanaManager().setValue(new ConfluenceBandanaContext(),
				DISABLE_CACHES_KEY, ENABLE_THEMEDEV_ON_VALUE);
		notifyListeners();
	}

	public static void enableCaches() {
		getBandanaManager().setValue(new ConfluenceBandanaContext(),
				DISABLE_CACHES_KEY, null);
		notifyListeners();
	}

	protected static BandanaManager getBandanaManager() {
		return (BandanaManager) ContainerManager.getComponent("bandanaManager");
	}

	protected static String getBandanaKey() {
		// Gives "bravelix.developer:com.bravelix.themepress:theme-base:", to which the toggle and
		// location keys append "toggle" or "location".
		return BRAVELIX_DEVELOPER_KEY + ":" + "com.bravelix.themepress:theme-base" + ":";
	}

	protected static String getExternalDevelopmentKey() {
		return getBandanaKey() + THEMEDEV_TOGGLE_KEY;
	}

	protected static String getExternalLocationKey() {
		return getBandanaKey() + EXTERNAL_LOCATION_KEY;
	}

	public static String getExternalLocation() {
		String location = (String) getBandanaManager().getValue(
				new ConfluenceBandanaContext(), getExternalLocationKey(), false);
		// An unset location falls back to the default repository path.
		return BravelixString.isSet(location) ? location : EXTERNAL_LOCATION_DEFAULT;
	}

	public static File getDeveloperModePropertiesLocation() {
		return new File(ExternalDevelopmentMode.getThemeDevFolder(),
				ExternalDevelopmentMode.CONFLUENCE_INSTALL_PROPERTIES_DIRECTORY);
	}

	public static void setExternalLocation(String location) {
		getBandanaManager().setValue(new ConfluenceBandanaContext(),
				getExternalLocationKey(), location);
		notifyListeners();
	}

	public static void setUseThemeDevEnv(String themeDevEnabled) {
		// Passing null clears the toggle, as shouldUseExternalFiles does when the external
		// directory is missing.
		getBandanaManager().setValue(new ConfluenceBandanaContext(),
				getExternalDevelopmentKey(), themeDevEnabled);
		notifyListeners();
	}

	public static String shouldUseThemeDevEnv() {
		String shouldUseThemeDev = (String) getBandanaManager().getValue(
				new ConfluenceBandanaContext(), getExternalDevelopmentKey(), false);
		// Callers compare this result with "on", so an unset toggle simply reads as off.
		return BravelixString.trimToNull(shouldUseThemeDev);
	}

}
