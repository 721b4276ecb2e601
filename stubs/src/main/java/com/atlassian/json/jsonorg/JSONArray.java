// Stand-in for Confluence: no part of the plug-in. It hands its parsing and printing on to org.json.
package com.atlassian.json.jsonorg;

import java.util.ArrayList;
import java.util.List;

public class JSONArray {

	final org.json.JSONArray json;

	public JSONArray() {
		this(new org.json.JSONArray());
	}

	public JSONArray(String source) {
		this(new org.json.JSONArray(source));
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	/** The elements that are objects, in order. */
	public List<JSONObject> objects() {
		List<JSONObject> objects = new ArrayList<>();
		for (int i = 0; i < json.length(); i++) {
			org.json.JSONObject object = json.optJSONObject(i);
			if (object != null) {
				objects.add(new JSONObject(object));
			}
		}
		return objects;
	}

	/** The elements as strings, in order (null elements left out). */
	public List<String> strings() {
		List<String> strings = new ArrayList<>();
		for (int i = 0; i < json.length(); i++) {
			Object value = json.get(i);
			if (value != org.json.JSONObject.NULL) {
				strings.add(String.valueOf(value));
			}
		}
		return strings;
	}

	public JSONArray put(Object value) {
		json.put(unwrap(value));
		return this;
	}

	static Object unwrap(Object value) {
		if (value instanceof JSONObject) {
			return ((JSONObject) value).json;
		}
		return value instanceof JSONArray ? ((JSONArray) value).json : value;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
