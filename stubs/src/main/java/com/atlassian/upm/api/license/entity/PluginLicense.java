// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.upm.api.license.entity;

import com.atlassian.fugue.Option;

public interface PluginLicense {
	Option<LicenseError> getError();
}
