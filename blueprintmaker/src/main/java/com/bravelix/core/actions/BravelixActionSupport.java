/*
 * Base action for page-bound endpoints. It resolves the page from pageId, derives the space key
 * from that page when none was set, reads image attachment sizes, and reports outcomes as a JSON
 * string in result. The json helpers log a failure and then go through setJSONError, and every
 * JSON path ends in setJSONResult, which stores the text.
 */
package com.bravelix.core.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.xwork.FileUploadUtils;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixSize2D;

import java.awt.image.BufferedImage;

import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;

public class BravelixActionSupport extends ConfluenceActionSupport {

	protected String spaceKey;
	protected String pageId;
	protected String result;
	protected String url;
	public static final String SUCCESS_KEY = "success";
	public static final String MESSAGE_KEY = "message";
	public static final String HELP_MSG = "<p>Please open a ticket at <a href='http://helpdesk.example'>http://helpdesk.example</a> if you need further support.</p>";

	public String execute() throws Exception {
		return SUCCESS;
	}

	public AbstractPage getPage() {
		// Looks the page or blog post up again on every call, so getSpace and getSpaceKey may
		// fetch it twice.
		return Confluence.getPageOrBlogPost(getPageId());
	}

	public String getPageId() {
		return pageId;
	}

	public String getPageUrl() {
		return getPageUrl(getPage());
	}

	public String getPageUrl(AbstractPage abstractPage) {
		return Confluence.getPageURL(abstractPage);
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public BravelixSize2D getPageImageSize(AbstractPage abstractPage, String attachmentName) {
		BufferedImage image = Confluence.readImageAttachment(abstractPage, attachmentName);
		// When no image is returned the size is 0 by 0 rather than null.
		BravelixSize2D size = image == null ? new BravelixSize2D(0, 0) : new BravelixSize2D(image.getHeight(),
				image.getWidth());
		if (image != null) {
			// Flushing releases the image's cached resources once the dimensions have been read.
			image.flush();
		}
		image = null;
		return size;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public Space getSpace() {
		// An explicitly set space key takes priority; otherwise the key is taken from the page and
		// cached in the field for later calls.
		if (this.spaceKey == null && getPage() != null)
			this.spaceKey = Confluence.getSpaceKey(getPage());
		return Confluence.getSpace(getSpaceKey());
	}

	public String getSpaceKey() {
		if (this.spaceKey == null && getPage() != null)
			this.spaceKey = Confluence.getSpaceKey(getPage());
		return spaceKey;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public String getUrl() {
		return url;
	}

	public MultiPartRequestWrapper getMultiPartRequest() {
		return FileUploadUtils.unwrapMultiPartRequest(Confluence.getServletRequest());
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String jsonError(Exception ex) {
		return jsonError(ex.getMessage(), ex);
	}

	public String jsonError(String message) {
		return jsonError(message, null);
	}

	public String jsonError(String message, Exception ex) {
		// Logs with the stack trace only when an exception is given, then builds the JSON error;
		// the returned literal equals the ERROR code.
		if (ex == null) {
			BravelixLog.logError(message);
		} else {
			BravelixLog.logError(message, ex);
		}
		setJSONError(message);
		return "error";
	}

	@SuppressWarnings("unchecked")
	public String jsonSuccess(String message) {
		JSONObject json = new JSONObject();
		// The flag and message are put here because setJSONSuccess in this class adds no success
		// key of its own.
		json.put("success", true);
		json.put("message", message);
		return setJSONSuccess(json);
	}

	public String jsonSuccess() {
		return jsonSuccess("");
	}

	protected BufferedImage readPageImage(AbstractPage abstractPage, String attachmentName) {
		return Confluence.readImageAttachment(abstractPage, attachmentName);
	}

	public String setJSONError(String message) {
		return setJSONError(message, new JSONObject());
	}

	@SuppressWarnings("unchecked")
	public String setJSONError(String message, JSONObject json) {
		// Only the first error is kept as an action error, while the JSON message always carries
		// the latest one.
		if (this.getActionErrors().isEmpty()) {
			addActionError(message);
		}
		json.put(SUCCESS_KEY, false);
		json.put(MESSAGE_KEY, message);
		setJSONResult(json);
		return ERROR;
	}

	/**
	 * Sets a failed JSON result whose message is the translated text for the
	 * given key and parameters.
	 */
	@SuppressWarnings("unchecked")
	public String setJSONMessage(String message, Object... params) {
		JSONObject json = new JSONObject();
		json.put(SUCCESS_KEY, false);
		// The message argument is a text key; it is translated with the params before being
		// stored.
		json.put(MESSAGE_KEY, Confluence.getText(message, params));
		setJSONResult(json);
		return ERROR;
	}

	/**
	 * Stores the string form of the given JSON object as the result.
	 */
	public void setJSONResult(JSONObject jsonObject) {
		setResult(jsonObject.toString());
	}

	/**
	 * Unlike setJSONError, this stores the object as given without adding a success key, so
	 * callers must set it themselves, as jsonSuccess does.
	 */
	public String setJSONSuccess(JSONObject json) {
		setJSONResult(json);
		return SUCCESS;
	}
}
