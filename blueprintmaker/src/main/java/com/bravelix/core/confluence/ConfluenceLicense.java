/*
 * Static read-only view of the Confluence license, fetched from the license manager under the key
 * "CONF" on every call, plus cluster, user-count and server-id queries passed on to Confluence
 * services. Derived checks build on these: a free license is one of five listed types, a free
 * unexpired one also still has an open support period, and a cluster license in an install without
 * cluster support is reported on its own. Some getters guard against a missing license and the
 * rest use it directly.
 */
package com.bravelix.core.confluence;

import com.atlassian.config.ConfigurationException;
import com.atlassian.core.util.DateUtils;
import com.atlassian.license.License;
import com.atlassian.license.LicenseManager;
import com.atlassian.license.LicenseType;
import com.atlassian.license.LicenseUtils;
import com.atlassian.license.applications.confluence.ConfluenceLicenseTypeStore;

import java.util.Date;

public class ConfluenceLicense {

    /**
     * Created lazily by getLicense; the static methods never read it.
     */
    protected static ConfluenceLicense license;

    public static int getActiveClusterNodeCount() {
        return Confluence.getClusterManager().getClusterInformation().getMemberCount();
    }

    public static License getConfluenceLicense() {
        LicenseManager licenseManager = LicenseManager.getInstance();
        return licenseManager.getLicense("CONF");
    }

    public static Date getExpiration() {
        return getConfluenceLicense().getExpiryDate();
    }

    public static String getExpirationDescription() {
        // Looks the license up again for each check and for the date, and returns null when there
        // is no license or no expiry date.
        return getConfluenceLicense() == null 
        		 || getConfluenceLicense().getExpiryDate() == null ? null
                : DateUtils.dateDifference(System.currentTimeMillis(),
                        getExpiration().getTime(), 2L,
                        Confluence.getI18n().getResourceBundle());
    }

    public static ConfluenceLicense getLicense() {
        if (license == null) {
            license = new ConfluenceLicense();
        }
        return license;
    }

    public static int getLicensedUsers() {
        return getConfluenceLicense().getUsers();
    }

    public static String getOrganization() {
        return getConfluenceLicense().getOrganisation();
    }

    public static Date getPurchaseDate() {
        return getConfluenceLicense().getDatePurchased();
    }

    public static int getRegisteredUsers() {
        return Confluence.getUserChecker().getNumberOfRegisteredUsers();
    }

    public static String getSid() {
        try {
            return Confluence.getSidManager().getSid();
        } catch (ConfigurationException e) {
            // Wraps the checked configuration failure so callers need not declare it.
            throw new RuntimeException(e);
        }
    }

    public static String getSupportEntitlementNumber() {
        return getConfluenceLicense().getSupportEntitlementNumber();
    }

    public static Date getSupportPeriodEnd() {
        return new Date(LicenseUtils.getSupportPeriodEnd(getConfluenceLicense()));
    }

    public static LicenseType getType() {
        // Null-safe, so isEvaluationLicense and isFreeLicense also work when no license is
        // installed.
        return getConfluenceLicense() == null ? null : getConfluenceLicense().getLicenseType();
    }

    public static boolean isClusterLicense() {
        // A positive permitted node count marks a cluster license; zero or below means it is not
        // one.
        return getConfluenceLicense().getPermittedClusteredNodes() > 0;
    }

    public static boolean isClusterLicenseInNonClusteredConfluence() {
        // The null check must come first, because isClusterLicense uses the license without
        // checking it.
        return 	getConfluenceLicense() != null
        		&& isClusterLicense()
        		&& !Confluence.getClusterManager().isClusterSupported();
    }

    public static boolean isClusterRunning() {
        return Confluence.getClusterManager().getClusterInformation().isRunning();
    }

    public static boolean isEvaluationLicense() {
        return ConfluenceLicenseTypeStore.EVALUATION.equals(getType());
    }

    public static boolean isFreeLicense() {
        LicenseType type = getType();
        // No license installed counts as not free.
        if (type == null) {
            return false;
        }
        return type.equals(ConfluenceLicenseTypeStore.DEMONSTRATION)
                || type.equals(ConfluenceLicenseTypeStore.DEVELOPER)
                || type.equals(ConfluenceLicenseTypeStore.EVALUATION)
                || type.equals(ConfluenceLicenseTypeStore.HOSTED_EVALUATION)
                || type.equals(ConfluenceLicenseTypeStore.TESTING);
    }

    public static boolean isFreeUnexpiredLicense() {
        // Short-circuit skips the support-period lookup when the type is not free.
        return isFreeLicense() && !isHasSupportPeriodExpired();
    }

    public static boolean isHasSupportPeriodExpired() {
        // Strict comparison: at the exact end instant the period still counts as open.
        return new Date().after(getSupportPeriodEnd());
    }

}
