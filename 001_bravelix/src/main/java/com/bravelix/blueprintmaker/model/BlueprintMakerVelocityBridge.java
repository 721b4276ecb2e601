package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.upm.api.license.PluginLicenseManager;

public class BlueprintMakerVelocityBridge {
	protected PluginLicenseManager pluginLicenseManager;

	public PageBlueprint blueprintForBlueprintPage(AbstractPage blueprintPage) {
		return BlueprintDefinitions.getPageBlueprint(blueprintPage);
	}

	public boolean canCreatePagesFromBlueprints(String spaceKey) {
		return BlueprintMaker.canCreatePagesFromBlueprints(spaceKey);
	}

	public boolean canCreateSpacesFromBlueprints() {
		return BlueprintMaker.canCreateSpacesFromBlueprints();
	}

	public PluginLicenseManager getPluginLicenseManager() {
		return pluginLicenseManager;
	}

	public boolean isLicensed() {
		return BlueprintMaker.isLicensed(getPluginLicenseManager());
	}

	public String pageTempateId(AbstractPage abstractPage) {
		return PageFields.pageTempateId(abstractPage);
	}

	public AbstractPage pageTemplate(AbstractPage abstractPage) {
		return PageFields.pageTemplate(abstractPage);
	}

	public void setPluginLicenseManager(PluginLicenseManager pluginLicenseManager) {
		this.pluginLicenseManager = pluginLicenseManager;
	}
}
