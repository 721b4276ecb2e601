// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.license.applications.confluence;

import com.atlassian.license.LicenseType;

public class ConfluenceLicenseTypeStore {
	public static final LicenseType DEMONSTRATION = new LicenseType("DEMONSTRATION");
	public static final LicenseType DEVELOPER = new LicenseType("DEVELOPER");
	public static final LicenseType EVALUATION = new LicenseType("EVALUATION");
	public static final LicenseType HOSTED_EVALUATION = new LicenseType("HOSTED_EVALUATION");
	public static final LicenseType TESTING = new LicenseType("TESTING");
}
