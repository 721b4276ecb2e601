/*
 * Static helpers that read, write and delete Bandana settings, scoped to a space or, when the
 * space is null, to the global context. Readers turn stored values into a boolean, string or map,
 * falling back to a default when nothing is stored. Writers treat a null value, or a string that
 * BravelixString.isSet rejects, as a request to delete the key. A whole configuration map is kept
 * under one key per space, derived from the space key, and can be saved or removed in one step.
 */
package com.bravelix.core.confluence;

import com.atlassian.bandana.BandanaContext;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.util.BravelixBoolean;
import com.bravelix.core.util.BravelixString;

import java.util.HashMap;
import java.util.Map;

public class BravelixBandanaManager {

	public static final String SPACE_SETTINGS_KEY_ROOT = "com.zenfoundation.configuration.space";
	public static final String GLOBAL_SETTINGS_KEY = "com.zenfoundation.configuration.global";

	public static void deleteEntry(Space aSpace, String aKey) {
		getBandanaManager().removeValue(getBandanaContext(aSpace), aKey);
	}

	/**
	 * Walks every key in the context with a separate getValue call for each, and collects them
	 * into a new map.
	 */
	public static Map getBandanaContents(Space aSpace) {

		BandanaContext context = getBandanaContext(aSpace);
		Map contents = new HashMap();
		Iterable keys = getBandanaManager().getKeys(context);
		for (Object keyObject : keys) {
			String key = (String) keyObject;
			Object value = getBandanaManager().getValue(context, key);
			contents.put(key, value);
		}
		return contents;
	}

	/**
	 * Global context when no space is given, otherwise the space's context.
	 */
	protected static ConfluenceBandanaContext getBandanaContext(Space aSpace) {
		return aSpace == null ? ConfluenceBandanaContext.GLOBAL_CONTEXT
				: new ConfluenceBandanaContext(aSpace);
	}

	protected static BandanaManager getBandanaManager() {
		return Confluence.getBandanaManager();
	}

	/**
	 * For a space with key DOC this gives the space root followed by ":DOC"; a null space gets the
	 * global key instead.
	 */
	protected static String getBandanaZenSettingsKey(Space aSpace) {
		return aSpace == null ? GLOBAL_SETTINGS_KEY : SPACE_SETTINGS_KEY_ROOT
				+ ":" + aSpace.getKey();
	}

	// Boolean

	public static boolean getBooleanEntry(Space aSpace, String aKey) {
		return getBooleanEntry(aSpace, aKey, false);
	}

	public static boolean getBooleanEntry(Space aSpace, String aKey,
			boolean defaultValue) {
		Object entry = getBandanaManager().getValue(
				getBandanaContext(aSpace), aKey);
		if (entry == null) {
			return defaultValue;
		} else if (entry instanceof Boolean) {
			return ((Boolean) entry).booleanValue();
		} else if (entry instanceof String) {
			return BravelixBoolean.booleanValue((String) entry);
		}
		// Any other stored type, such as a number, yields false rather than the caller's default.
		return false;
	}

	// String

	public static String getEntry(Space aSpace, String aKey) {
		return getEntry(aSpace, aKey, null);
	}

	public static String getEntry(Space aSpace, String aKey, String defaultValue) {
		// The cast throws ClassCastException if a non-string value is stored under this key.
		String setting = (String) getBandanaManager().getValue(
				getBandanaContext(aSpace), aKey);
		return setting == null ? defaultValue : setting;
	}

	// Object

	public static Object getObjectEntry(Space aSpace, String aKey) {
		return getBandanaManager().getValue(getBandanaContext(aSpace),
				aKey);
	}
	
	// Map

	public static Map getEntryAsMap(Space aSpace, String aKey) {
		Object value = getObjectEntry(aSpace, aKey);
		// A non-map value is reported as null, the same as a missing entry.
		return value instanceof Map ? (Map) value : null;
	}
	
	// Special

	public static void resetZenConfiguration(Space aSpace) {
		deleteEntry(aSpace, getBandanaZenSettingsKey(aSpace));
	}

	// Save

	public static void saveEntry(Space aSpace, String aKey, boolean aBoolean) {
		getBandanaManager().setValue(getBandanaContext(aSpace), aKey,
				aBoolean);
	}

	public static void saveEntry(Space aSpace, String aKey, Object aValue) {
		// Empty values are removed rather than stored, so a later getEntry returns its default
		// instead of an empty string.
		if (aValue == null
				|| (aValue instanceof String && !BravelixString.isSet((String) aValue))) {
			deleteEntry(aSpace, aKey);
		} else {
			getBandanaManager().setValue(getBandanaContext(aSpace), aKey,
					aValue);
		}
	}

	/**
	 * Saving a null map deletes the configuration, through the same rule in saveEntry.
	 */
	public static void saveZenConfiguration(Map aMap, Space aSpace) {
		saveEntry(aSpace, getBandanaZenSettingsKey(aSpace), aMap);
	}

}
