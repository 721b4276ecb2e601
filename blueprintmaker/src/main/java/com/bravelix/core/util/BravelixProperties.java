/*
 * Turns the properties into a flat JSON object with one entry per directly held key; keys found
 * only in the defaults are left out.
 */
package com.bravelix.core.util;

import com.atlassian.json.jsonorg.JSONObject;

import java.util.Properties;

/**
 * BravelixProperties is an extension to standard Java properties.
 */
@SuppressWarnings("serial")
public class BravelixProperties extends Properties {

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		for (Object key : keySet()) {
			json.put((String) key, getProperty((String) key));
		}
		return json;
	}
}
