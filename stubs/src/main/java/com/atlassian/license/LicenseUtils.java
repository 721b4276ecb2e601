// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.license;

public class LicenseUtils {
	public static long getSupportPeriodEnd(License license) {
		throw new UnsupportedOperationException("LicenseUtils.getSupportPeriodEnd is not in the stand-in");
	}
}
