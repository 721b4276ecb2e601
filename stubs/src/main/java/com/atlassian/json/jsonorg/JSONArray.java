// Stand-in for Confluence's JSON type: no part of the plug-in. It hands its work on to org.json.
package com.atlassian.json.jsonorg;

public class JSONArray {

	final org.json.JSONArray json;

	public JSONArray() {
		this(new org.json.JSONArray());
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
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
