// Stand-in for Confluence: no part of the plug-in. It hands its parsing and printing on to org.json.
package com.atlassian.confluence.json.parser;

public class JSONObject {

	final org.json.JSONObject json;

	public JSONObject(String source) throws JSONException {
		try {
			this.json = new org.json.JSONObject(source);
		} catch (org.json.JSONException ex) {
			throw new JSONException(ex.getMessage(), ex);
		}
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(json.getJSONArray(key));
		} catch (org.json.JSONException ex) {
			throw new JSONException(ex.getMessage(), ex);
		}
	}

	public long getLong(String key) throws JSONException {
		try {
			return json.getLong(key);
		} catch (org.json.JSONException ex) {
			throw new JSONException(ex.getMessage(), ex);
		}
	}

	public String getString(String key) throws JSONException {
		try {
			return json.getString(key);
		} catch (org.json.JSONException ex) {
			throw new JSONException(ex.getMessage(), ex);
		}
	}

	public JSONObject put(String key, Object value) {
		json.put(key, unwrap(value));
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
