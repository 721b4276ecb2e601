/*
 * Lists the page and space blueprints a user can pick from, giving empty maps when the plugin is
 * unlicensed; execute only records the license error for the view.
 */
package com.bravelix.blueprintmaker.actions;

import com.bravelix.blueprintmaker.model.BlueprintDefinitions;
import com.bravelix.blueprintmaker.model.PageBlueprint;
import com.bravelix.blueprintmaker.model.SpaceBlueprint;
import com.bravelix.core.util.BravelixOrderedMap;

public class ChooseBlueprintAction extends BlueprintMakerActionSupport {
	@Override
	public String execute() throws Exception {
		checkLicense();
		return "success";
	}

	public BravelixOrderedMap<String, PageBlueprint> getPageBlueprints() {
		// An empty map rather than null when unlicensed, so the view can iterate without checks.
		return isLicensed()
				? BlueprintDefinitions.getPageBlueprints()
				: new BravelixOrderedMap<String, PageBlueprint>();
	}

	public BravelixOrderedMap<String, SpaceBlueprint> getSpaceBlueprints() {
		return isLicensed()
				? BlueprintDefinitions.getSpaceBlueprints()
				: new BravelixOrderedMap<String, SpaceBlueprint>();
	}
}
