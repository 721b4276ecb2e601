package com.bravelix.blueprintmaker.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.bravelix.blueprintmaker.model.BlueprintMaker;
import com.bravelix.blueprintmaker.model.BlueprintPage;
import com.bravelix.core.actions.BravelixActionSupport;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixString;
import com.opensymphony.webwork.dispatcher.multipart.MultiPartRequestWrapper;
import com.opensymphony.webwork.interceptor.ServletRequestAware;

import javax.servlet.http.HttpServletRequest;

public abstract class BlueprintMakerActionSupport extends BravelixActionSupport 
	implements ServletRequestAware {

	protected HttpServletRequest servletRequest;
	protected Object taxonomyService;
	protected String templatePageId;
	protected String blueprintProperties;
	protected boolean liveBlueprint;
	protected String macroId;
	protected PluginLicenseManager pluginLicenseManager;

	public void checkLicense() { 
		if (! isLicensed()) {
			addActionError("<a href='https://marketplace.atlassian.com/plugins/com.bravelix.blueprintmaker' "
				+ "target='_blank'>Bravelix Blueprint Maker</a> is not licensed.");
		}
	}

	public String getBlueprintProperties() {
		return this.blueprintProperties;
	}

	public JSONObject getBlueprintPropertiesJSONObject() {
		return BravelixString.isSet(getBlueprintProperties()) ? new JSONObject(getBlueprintProperties()) : null;
	}

	public String getMacroId() {
		return this.macroId;
	}

	public MultiPartRequestWrapper getMultiPartRequest() {
		return isMultiPartRequest() ? (MultiPartRequestWrapper)getServletRequest() : null;
	}

	public PluginLicenseManager getPluginLicenseManager() {
		return this.pluginLicenseManager;
	}

	public HttpServletRequest getServletRequest() {
		return servletRequest;
	}

	public AbstractPage getTemplateConfluencePage() {
		return Confluence.getPageOrBlogPost(getTemplatePageId());
	}

	public BlueprintPage getTemplatePage() {
		return BlueprintPage.get(getTemplatePageId());
	}

	public String getTemplatePageId() {
		return this.templatePageId;
	}

	public boolean isLicensed() {
		return BlueprintMaker.isLicensed(getPluginLicenseManager());
	}

	public boolean isLiveBlueprint() {
		return liveBlueprint;
	}

	public boolean isMultiPartRequest() {
		return getServletRequest() instanceof MultiPartRequestWrapper;
	}

	public void setBlueprintProperties(String blueprintProperties) {
		this.blueprintProperties = blueprintProperties;
	}

	public void setLiveBlueprint(boolean liveBlueprint) {
		this.liveBlueprint = liveBlueprint;
	}

	public void setMacroId(String macroId) {
		this.macroId = macroId;
	}

	public void setPluginLicenseManager(PluginLicenseManager pluginLicenseManager) {
		this.pluginLicenseManager = pluginLicenseManager;
	}

	@Override
	public void setServletRequest(HttpServletRequest request) {
		this.servletRequest = request;
	}

	public void setTemplatePageId(String templatePageId) {
		this.templatePageId = templatePageId;
	}
}
