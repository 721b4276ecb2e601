/*
 * Holds the request parameters and lookups shared by the blueprint actions: blueprint properties,
 * the live-blueprint flag, a macro id and a template page id, all bound by Struts, plus a license
 * manager set separately. The license check and the template-page lookups read these fields, so
 * subclasses get licensing and template access by extending this class.
 */
package com.bravelix.blueprintmaker.actions;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.bravelix.blueprintmaker.model.BlueprintMaker;
import com.bravelix.blueprintmaker.model.BlueprintPage;
import com.bravelix.core.actions.BravelixActionSupport;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixString;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public abstract class BlueprintMakerActionSupport extends BravelixActionSupport {
	protected Object taxonomyService;
	protected String blueprintProperties;
	protected boolean liveBlueprint;
	protected String macroId;
	protected String templatePageId;
	protected PluginLicenseManager pluginLicenseManager;

	/**
	 * Only records an action error when unlicensed and does not stop the action, so callers must
	 * still branch on isLicensed themselves.
	 */
	public void checkLicense() {
		if (! isLicensed()) {
			addActionError("<a href='https://marketplace.atlassian.com/plugins/com.bravelix.blueprintmaker' "
				+ "target='_blank'>Bravelix Blueprint Maker</a> is not licensed.");
		}
	}

	public String getBlueprintProperties() {
		return blueprintProperties;
	}

	public JSONObject getBlueprintPropertiesJSONObject() {
		// Returns null when the properties string is unset, so callers must check for null; a set
		// string is parsed as a JSON object.
		return BravelixString.isSet(getBlueprintProperties())
				? new JSONObject(getBlueprintProperties())
				: null;
	}

	public String getMacroId() {
		return macroId;
	}

	public PluginLicenseManager getPluginLicenseManager() {
		return pluginLicenseManager;
	}

	public AbstractPage getTemplateConfluencePage() {
		return Confluence.getPageOrBlogPost(getTemplatePageId());
	}

	public BlueprintPage getTemplatePage() {
		return BlueprintPage.get(getTemplatePageId());
	}

	public String getTemplatePageId() {
		return templatePageId;
	}

	/**
	 * Passes the license manager field, which stays null until setPluginLicenseManager has been
	 * called.
	 */
	public boolean isLicensed() {
		return BlueprintMaker.isLicensed(getPluginLicenseManager());
	}

	public boolean isLiveBlueprint() {
		return liveBlueprint;
	}

	@StrutsParameter
	public void setBlueprintProperties(String blueprintProperties) {
		this.blueprintProperties = blueprintProperties;
	}

	@StrutsParameter
	public void setLiveBlueprint(boolean liveBlueprint) {
		this.liveBlueprint = liveBlueprint;
	}

	@StrutsParameter
	public void setMacroId(String macroId) {
		this.macroId = macroId;
	}

	public void setPluginLicenseManager(PluginLicenseManager pluginLicenseManager) {
		this.pluginLicenseManager = pluginLicenseManager;
	}

	@StrutsParameter
	public void setTemplatePageId(String templatePageId) {
		this.templatePageId = templatePageId;
	}
}
