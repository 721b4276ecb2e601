// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.upm.api.license;

import com.atlassian.fugue.Option;
import com.atlassian.upm.api.license.entity.PluginLicense;

public interface PluginLicenseManager {
	Option<PluginLicense> getLicense();
}
