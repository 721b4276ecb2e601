// Stand-in for Confluence: no part of the plug-in. It hands its parsing and printing on to org.json.
package com.atlassian.json.jsonorg;

import java.util.Iterator;

public class JSONObject {

	final org.json.JSONObject json;

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	public JSONObject(String source) {
		this(new org.json.JSONObject(source));
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public JSONObject getAsJSONObject() {
		return this;
	}

	public boolean getBoolean(String key) {
		return json.getBoolean(key);
	}

	public JSONArray getJSONArray(String key) {
		return new JSONArray(json.getJSONArray(key));
	}

	public JSONObject getJSONObject(String key) {
		return new JSONObject(json.getJSONObject(key));
	}

	public long getLong(String key) {
		return json.getLong(key);
	}

	public String getString(String key) {
		return json.getString(key);
	}

	public boolean has(String key) {
		return json.has(key);
	}

	public Iterator<String> keys() {
		return json.keys();
	}

	public JSONObject put(String key, Object value) {
		json.put(key, JSONArray.unwrap(value));
		return this;
	}

	public static String quote(String string) {
		return org.json.JSONObject.quote(string);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
