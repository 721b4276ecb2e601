// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.license;

import java.util.Date;

public interface License {
	Date getExpiryDate();

	Date getDatePurchased();

	int getUsers();

	String getOrganisation();

	String getSupportEntitlementNumber();

	LicenseType getLicenseType();

	int getPermittedClusteredNodes();
}
