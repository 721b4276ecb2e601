// Stand-in for Confluence: no part of the plug-in.
// The stand-in holds no licence: getLicense always answers null.
package com.atlassian.license;

public class LicenseManager {
	private static final LicenseManager INSTANCE = new LicenseManager();

	private LicenseManager() {
	}

	public static LicenseManager getInstance() {
		return INSTANCE;
	}

	public License getLicense(String applicationName) {
		return null;
	}
}
