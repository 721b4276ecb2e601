package com.bravelix.blueprintmaker.actions;

import com.bravelix.blueprintmaker.model.Access;
import com.bravelix.blueprintmaker.model.BlueprintDefinitions;
import com.bravelix.blueprintmaker.model.BlueprintField;
import com.bravelix.blueprintmaker.model.PageBlueprint;
import com.bravelix.blueprintmaker.model.SpaceBlueprint;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixOrderedMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ViewBlueprintsAction
		extends BlueprintMakerActionSupport {

	public String fieldIds(PageBlueprint pageBlueprint) {
		BravelixList<String> ids=new BravelixList<String>();
		for (BlueprintField field : pageBlueprint.getBlueprintFieldsFromPageBlueprint()) {
			ids.add(field.getId());
		}
		return ids.join(", ");
	}

	public String fieldIds(SpaceBlueprint spaceBlueprint) {
		BravelixList<String> ids=new BravelixList<String>();
		for (BlueprintField field : spaceBlueprint.getBlueprintFieldsFromSpaceBlueprint()) {
			ids.add(field.getId());
		}
		return ids.join(", ");
	}

	public Map<String, Access> getAccesses() {
		return BlueprintDefinitions.getAccesses();
	}

	public List<String> getCreateSpaceGroups() {
		return BlueprintDefinitions.getCreateSpaceGroups();
	}

	public BravelixOrderedMap<String, PageBlueprint> getPageBlueprints() {
		return BlueprintDefinitions.getPageBlueprints();
	}

	public List<String> getPageMetadata() {
		return BlueprintDefinitions.getPageMetadata();
	}

	public List<String> getSpaceMetadata() {
		return BlueprintDefinitions.getSpaceMetadata();
	}

	public BravelixOrderedMap<String, SpaceBlueprint> getSpaceBlueprints() {
		return BlueprintDefinitions.getSpaceBlueprints();
	}

	public BravelixOrderedMap<String, BlueprintField> getBlueprintFields() {
		return BlueprintDefinitions.getBlueprintFields();
	}

	@Override
	public String execute() throws Exception {
		return "success";
	}

	public boolean hasBlueprintDefinitions() {
		return !getSpaceBlueprints().isEmpty()
				|| !getPageBlueprints().isEmpty()
				|| !getBlueprintFields().isEmpty()
				|| !getAccesses().isEmpty()
				|| !getPageMetadata().isEmpty()
				|| !getSpaceMetadata().isEmpty()
				|| !getCreateSpaceGroups().isEmpty();
	}

	public String sortedAccessNames(SpaceBlueprint blueprint) {
		List<String> accessNames=new ArrayList<String>();
		for (Access access : blueprint.getAccesses()) {
			accessNames.add(access.getName());
		}
		Collections.sort(accessNames);
		return new BravelixList<String>(accessNames).join(", ");
	}

	public String sortedCategoryNames(SpaceBlueprint blueprint) {
		List<String> categoryNames=new ArrayList<String>(blueprint.getSpaceCategories());
		Collections.sort(categoryNames);
		return new BravelixList<String>(categoryNames).join(", ");
	}

	@Override
	public void validate() {
		super.validate();

		if (!Confluence.isConfluenceAdministrator()) {
			addActionError(getText("com.bravelix.blueprintmaker.insufficient.permissions"));
		}
	}

}
