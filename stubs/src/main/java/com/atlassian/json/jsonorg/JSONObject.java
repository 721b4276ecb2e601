// Stand-in for Confluence's JSON type: no part of the plug-in. It hands its work on to org.json.
package com.atlassian.json.jsonorg;

public class JSONObject {

	final org.json.JSONObject json;

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public JSONObject put(String key, Object value) {
		json.put(key, JSONArray.unwrap(value));
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
