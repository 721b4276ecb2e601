// Stand-in for Confluence: no part of the plug-in. UPM's licence manager of the plug-in: the
// plug-in has no licence here, ever.
package standin;

import com.atlassian.fugue.Option;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

public class UnlicensedPluginLicenseManager implements PluginLicenseManager {

	@Override
	public Option<PluginLicense> getLicense() {
		// Always empty, unlike UPM, which returns the installed licence when one exists.
		return Option.none();
	}
}
