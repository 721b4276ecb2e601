/*
 * Shows the stored space definitions to Confluence administrators. execute does nothing, and the
 * view reads its data through the getters, each of which goes back to SpaceDefinitionSettings.
 */
package com.bravelix.blueprintmaker.actions;

import com.bravelix.blueprintmaker.model.SpaceDefinition;
import com.bravelix.blueprintmaker.model.SpaceDefinitionSettings;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixMap;

import java.util.List;
import java.util.Map;

public class ViewSpaceDefinitionsAction
		extends BlueprintMakerActionSupport {

	@Override
	public String execute() throws Exception {
		return "success";
	}

	public Map<String, SpaceDefinition> getSpaceDefinitions (){
		return SpaceDefinitionSettings.getSpaceDefinitions();
	}

	/**
	 * Maps each space key to its definition's name, then returns the keys in the order
	 * BravelixMap.getKeysSortedByValues gives for those names.
	 */
	public List<String> getSpaceKeysSortedByName() {
		BravelixMap<String, String> spaceKeysSortedByName=new BravelixMap<String, String>();
		for (String spaceKey : getSpaceDefinitions().keySet()) {
			// getSpaceDefinitions is called again on each pass, so the map is fetched from the
			// settings once per key.
			SpaceDefinition definition=getSpaceDefinitions().get(spaceKey);
			spaceKeysSortedByName.put(spaceKey, definition.getName());
		}
		return spaceKeysSortedByName.getKeysSortedByValues();
	}

	@Override
	public void validate() {
		super.validate();

		if (!Confluence.isConfluenceAdministrator()) {
			addActionError(getText("com.bravelix.blueprintmaker.insufficient.permissions"));
		}
	}

}
