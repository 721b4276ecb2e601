/*
 * Backs the administrator view that lists every configured definition: page and space blueprints,
 * fields, accesses, metadata and space-creation groups. The getters pass straight through to
 * BlueprintDefinitions. The helper methods turn a blueprint's fields, accesses or categories into
 * one comma-separated string for display. validate adds a permission error for non-administrators.
 */
package com.bravelix.blueprintmaker.actions;

import com.atlassian.struts.httpmethod.HttpMethod;
import com.atlassian.struts.httpmethod.PermittedMethods;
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

public class ViewBlueprintsAction extends BlueprintMakerActionSupport {
	// Methods

	@Override
	@PermittedMethods( { HttpMethod.GET })
	public String execute() throws Exception {
		return "success";
	}

	/**
	 * Ids are joined with ", " in the order the page blueprint lists its own fields, for example
	 * "title, owner".
	 */
	public String fieldIds(PageBlueprint pageBlueprint) {
		BravelixList<String> fieldIds = new BravelixList<String>();
		for (BlueprintField field : pageBlueprint.getBlueprintFieldsFromPageBlueprint()) {
			fieldIds.add(field.getId());
		}
		return fieldIds.join(", ");
	}

	/**
	 * Same as the page variant, but reads the space blueprint's own fields.
	 */
	public String fieldIds(SpaceBlueprint spaceBlueprint) {
		BravelixList<String> fieldIds = new BravelixList<String>();
		for (BlueprintField field : spaceBlueprint.getBlueprintFieldsFromSpaceBlueprint()) {
			fieldIds.add(field.getId());
		}
		return fieldIds.join(", ");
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

	public boolean hasBlueprintDefinitions() {
		// True when at least one kind of definition is present; the getters are called in turn and
		// evaluation stops at the first non-empty one.
		return !getSpaceBlueprints().isEmpty() || !getPageBlueprints().isEmpty() || !getBlueprintFields().isEmpty()
				|| !getAccesses().isEmpty() || !getPageMetadata().isEmpty() || !getSpaceMetadata().isEmpty()
				|| !getCreateSpaceGroups().isEmpty();
	}

	/**
	 * Names are sorted in String natural order, so uppercase sorts before lowercase. For example,
	 * accesses "Writers" and "Admins" give "Admins, Writers".
	 */
	public String sortedAccessNames(SpaceBlueprint spaceBlueprint) {
		List<String> accessNames = new ArrayList<String>();
		for (Access access : spaceBlueprint.getAccesses()) {
			accessNames.add(access.getName());
		}
		Collections.sort(accessNames);
		return new BravelixList<String>(accessNames).join(", ");
	}

	public String sortedCategoryNames(SpaceBlueprint spaceBlueprint) {
		// The categories are copied into a new list before sorting, so the blueprint's own
		// collection is not reordered.
		List<String> categoryNames = new ArrayList<String>(spaceBlueprint.getSpaceCategories());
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
