package com.bravelix.blueprintmaker.actions;

import com.bravelix.blueprintmaker.model.BlueprintDefinitions;
import com.bravelix.blueprintmaker.model.PageBlueprint;
import com.bravelix.blueprintmaker.model.SpaceBlueprint;
import com.bravelix.core.util.BravelixOrderedMap;

public class ChooseBlueprintAction extends BlueprintMakerActionSupport {
	public BravelixOrderedMap<String, PageBlueprint> getPageBlueprints() {
		return BlueprintDefinitions.getPageBlueprints();
	}

	public BravelixOrderedMap<String, SpaceBlueprint> getSpaceBlueprints() {
		return BlueprintDefinitions.getSpaceBlueprints();
	}
}
