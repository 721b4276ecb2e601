/*
 * Static checks run before blueprint actions: whether the current user may create spaces or pages,
 * and whether the plugin is licensed. Page permission comes straight from Confluence for a space
 * key. Space creation is also granted to members of the groups listed in BlueprintDefinitions.
 * licenseBug builds on isLicensed, returning null when licensed and otherwise an HTML evaluation
 * notice.
 */
package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixString;

public class BlueprintMaker {

    public static boolean canCreateSpacesFromBlueprints() {
        // Either check is enough, so group members can create spaces without the Confluence space
        // permission.
        return Confluence.canCreateSpace() || Confluence.isGroupMember(BlueprintDefinitions.getCreateSpaceGroups());
    }

    public static boolean canCreatePagesFromBlueprints(String spaceKey) {
        return Confluence.canCreate(spaceKey);
    }

    public static boolean canCreatePagesFromBlueprints(Space aSpace) {
        // A null space short-circuits to false, so no key lookup happens.
        return aSpace != null && BlueprintMaker.canCreatePagesFromBlueprints(aSpace.getKey());
    }

    /**
     * Return true if the plugin is licensed.
     */
    public static boolean isLicensed(PluginLicenseManager pluginLicenseManager) {

        /*
         * Without a license, unlicensed use is allowed until a fixed cutoff date.
         */
        if (pluginLicenseManager.getLicense().isDefined()) {
            PluginLicense license = pluginLicenseManager.getLicense().get();
            // A license that is present but carries an error counts as unlicensed, and the date
            // cutoff below is then never consulted.
            return !license.getError().isDefined();
        }
        return BravelixDate.isBefore(BravelixDate.getToday(), BravelixDate.getLastDayOfMonth(2016, 5));
    }

    public static String licenseBug(PluginLicenseManager pluginLicenseManager) {

        if (isLicensed(pluginLicenseManager)) {
            return null;
        }

        /*
         * Check if we have a nicely styled evaluation license body. Otherwise
         * provide our own.
         */
        String evalBody = Confluence.getText("com.bravelix.blueprintmaker.evaluation.license");
        String marketplaceURL = "https://marketplace.atlassian.com/plugins/com.bravelix.blueprintmaker";
        // The translated text is kept only if it is set and contains the marketplace link; a
        // missing key, or a body without the link, is replaced by the built-in HTML.
        if (!BravelixString.isSet(evalBody) || !evalBody.contains(marketplaceURL)) {
            evalBody = "<h1>Bravelix Blueprint Maker<br />EVALUATION LICENSE</h1>"
                    + "<p>Are you enjoying Blueprint Maker? Please consider <a href=\"" + marketplaceURL
                    + "\">purchasing</a> it today."
                    + "</p>"
                    + "<p> "
                    + "</p>";
        }
        return evalBody;
    }
}
