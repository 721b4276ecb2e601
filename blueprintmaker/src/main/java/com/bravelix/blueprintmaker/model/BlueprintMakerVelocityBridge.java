/*
 * Injected component that lets Velocity templates reach blueprint helpers, with each method
 * delegating to static code in BlueprintMaker, BlueprintDefinitions or PageFields. Its only state
 * is the PluginLicenseManager, which is set through the constructor and handed to BlueprintMaker
 * by isLicensed.
 */
package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.upm.api.license.PluginLicenseManager;

import jakarta.inject.Inject;
import jakarta.inject.Named;

@Named
public class BlueprintMakerVelocityBridge {
    protected PluginLicenseManager pluginLicenseManager;

    /**
     * Constructor injection imports the host's license manager and stores it through the setter,
     * so later isLicensed calls have a manager to query.
     */
    @Inject
    public BlueprintMakerVelocityBridge(@ConfluenceImport PluginLicenseManager aPluginLicenseManager) {
        this.setPluginLicenseManager(aPluginLicenseManager);
    }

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
        return BlueprintMaker.isLicensed(this.getPluginLicenseManager());
    }

    public String pageTempateId(AbstractPage abstractPage) {
        return PageFields.pageTempateId(abstractPage);
    }

    /**
     * Return the template associated with this page.
     */
    public AbstractPage pageTemplate(AbstractPage abstractPage) {
        return PageFields.pageTemplate(abstractPage);
    }

    /**
     * Replacing the manager changes what isLicensed reports from then on.
     */
    public void setPluginLicenseManager(PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }
}
