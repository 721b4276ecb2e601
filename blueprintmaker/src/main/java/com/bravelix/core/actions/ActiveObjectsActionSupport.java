/*
 * Base action for JSON endpoints that keeps an id and an ActiveObjects handle and writes its
 * response as a JSON string in result. Each setJSON method builds or fills a JSONObject and sets
 * the success flag. It then hands the object to setJSONResult, which stores it as text, and
 * returns the matching action code, SUCCESS or ERROR.
 */
package com.bravelix.core.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.xwork.FileUploadUtils;
import com.bravelix.core.confluence.Confluence;

import java.util.HashMap;
import java.util.Map;

import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;

public class ActiveObjectsActionSupport extends ConfluenceActionSupport {

	protected int id;
	protected ActiveObjects activeObjects;
	public static final String SUCCESS_KEY = "success";
	public static final String MESSAGE_KEY = "message";
	public String result;

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public int getId() {
		return id;
	}

	public MultiPartRequestWrapper getMultiPartRequest() {
		return FileUploadUtils.unwrapMultiPartRequest(Confluence.getServletRequest());
	}

	public String getResult() {
		// Turns a result that was never set into the empty string, so callers reading the response
		// never get null.
		if (this.result == null) {
			this.result = "";
		}
		return this.result;
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	public void setId(int id) {
		this.id = id;
	}

	@SuppressWarnings("unchecked")
	public String setJSONError(String message) {
		return setJSONError(message, new JSONObject());
	}

	@SuppressWarnings("unchecked")
	public String setJSONError(String message, JSONObject json) {
		// Writes into the caller's object, replacing any success or message keys it already had.
		json.put(SUCCESS_KEY, false);
		json.put(MESSAGE_KEY, message);
		setJSONResult(json);
		return ERROR;
	}

	/**
	 * Stores the string form of the given JSON object as the result.
	 */
	public void setJSONResult(JSONObject jsonObject) {
		setResult(jsonObject.toString());
	}

	@SuppressWarnings("unchecked")
	public String setJSONSuccess(JSONObject jsonObject) {
		jsonObject.put(SUCCESS_KEY, true);
		setJSONResult(jsonObject);
		return SUCCESS;
	}

	public String setJSONSuccess() {
		return setJSONSuccessMap(new HashMap<String, String>());
	}

	public String setJSONSuccessMap(Map<String, String> keyValues) {
		JSONObject json = new JSONObject();
		// The success flag goes in first, so a map entry keyed "success" replaces it; a null map
		// yields just {"success":true}.
		json.put(SUCCESS_KEY, true);

		if (keyValues != null) {
			for (String key : keyValues.keySet()) {
				json.put(key, keyValues.get(key));
			}
		}

		setJSONResult(json);
		return SUCCESS;
	}

	public void setResult(String aResult) {
		this.result = aResult;
	}

}
