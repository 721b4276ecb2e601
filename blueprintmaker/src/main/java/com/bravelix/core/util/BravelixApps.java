package com.bravelix.core.util;

import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.spring.container.ComponentNotFoundException;
import com.atlassian.spring.container.ContainerManager;

/**
 * BravelixApps reaches the other Bravelix apps, when they are installed
 * beside this one.
 */
public class BravelixApps {

	public static final String TARGETED_SEARCH_TAXONOMY_SERVICE = "targetedSearchTaxonomyService";

	/**
	 * The Targeted Search app's taxonomy service, or null without that app.
	 */
	public static Object getTargetedSearchTaxonomyServiceVelocityContext() {
		// The lookup throws when no component is registered under that name, as when the app is
		// not installed. Null lets callers go on without it.
		try {
			return ContainerManager.getComponent(TARGETED_SEARCH_TAXONOMY_SERVICE);
		} catch (ComponentNotFoundException e) {
			return null;
		}
	}

	/**
	 * The filter group of that name, as JSON.
	 */
	public static JSONObject filterGroupJSON(String filterGroupName) {
		// Only the name is set.
		JSONObject json = new JSONObject();
		json.put("name", filterGroupName);
		return json;
	}
}
