// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.renderer.radeox.macros;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MacroUtils {

	private static final Map<String, Object> DEFAULT_ITEMS = new ConcurrentHashMap<>();

	/** A new velocity context holding the default items (those the host has put in). */
	public static Map<String, Object> defaultVelocityContext() {
		return new HashMap<>(DEFAULT_ITEMS);
	}

	/**
	 * Puts an item into every default velocity context from now on (the host calls this for
	 * the velocity context items that plug-ins declare). A null item removes the key.
	 */
	public static void putDefaultVelocityContextItem(String key, Object item) {
		if (item == null) {
			DEFAULT_ITEMS.remove(key);
		} else {
			DEFAULT_ITEMS.put(key, item);
		}
	}
}
