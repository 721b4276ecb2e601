// Stand-in for Confluence: no part of the plug-in. It hands its parsing and printing on to org.json.
package com.atlassian.confluence.json.parser;

public class JSONArray {

	final org.json.JSONArray json;

	public JSONArray() {
		this.json = new org.json.JSONArray();
	}

	public JSONArray(String source) throws JSONException {
		try {
			this.json = new org.json.JSONArray(source);
		} catch (org.json.JSONException ex) {
			throw new JSONException(ex.getMessage(), ex);
		}
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(index));
		} catch (org.json.JSONException ex) {
			throw new JSONException(ex.getMessage(), ex);
		}
	}

	public int length() {
		return json.length();
	}

	public JSONArray put(Object value) {
		json.put(JSONObject.unwrap(value));
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
