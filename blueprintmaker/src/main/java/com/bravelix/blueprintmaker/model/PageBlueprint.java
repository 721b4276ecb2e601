/*
 * Describes a page blueprint: a template page found by space key and title, together with its
 * declared fields, kind, space categories and an optional workflow id. The full field map is built
 * lazily and cached; declared fields are merged with fields read from the template page, plus its
 * descendants for TREE blueprints. Workflow calls go by reflection to a "contentFlow" object taken
 * from the default velocity context. If that object is absent, nothing happens. If a reflective
 * call fails, the failure is logged at debug level and ignored.
 */
package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixOrderedMap;
import com.bravelix.core.util.BravelixString;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PageBlueprint {

	/**
	 * Returns null both when no contentFlow object exists and when the lookup or the Integer cast
	 * throws; otherwise it returns whatever getActiveWorkflowId reports for the page.
	 */
	public static Integer appliedWorkflow(AbstractPage abstractPage) {
		Object contentFlow = getContentFlowVelocityContext();
		if (contentFlow != null) {
			try {
				Method method = contentFlow.getClass().getMethod("getActiveWorkflowId", AbstractPage.class);
				return (Integer) method.invoke(contentFlow, abstractPage);
			} catch (Exception ex) {
				BravelixLog.logDebug("Failed to look for active workflow on page " + abstractPage);
				return null;
			}
		}
		return null;
	}

	/**
	 * Used to access the Content Flow API through its velocity object, via reflection.
	 * 
	 * @return Velocity macro import used by velocity templates.
	 */
	protected static Object getContentFlowVelocityContext() {
		// Returns null when the context holds no "contentFlow" entry, which the callers treat as
		// "do nothing".
		Map<String, Object> velocityContext = MacroUtils.defaultVelocityContext();
		return velocityContext.get("contentFlow");
	}

	protected String name;

	protected String spaceKey;

	protected String pageTitle;

	protected String description;

	protected PageBlueprintType type;

	protected List<BlueprintField> blueprintFieldsFromPageBlueprint;

	protected List<String> spaceCategories;

	protected BravelixOrderedMap<String, BlueprintField> allBlueprintFields;

	protected Integer workflowId;

	public PageBlueprint(String name, String spaceKey, String pageTitle, String description,
			List<BlueprintField> blueprintFieldsFromPageBlueprint, PageBlueprintType type,
			List<String> spaceCategories, Integer workflowId) {
		setName(name);
		setSpaceKey(spaceKey);
		setPageTitle(pageTitle);
		setDescription(description);
		setBlueprintFieldsFromPageBlueprint(blueprintFieldsFromPageBlueprint);
		setType(type);
		setSpaceCategories(spaceCategories);
		setWorkflowId(workflowId);
	}

	/**
	 * Builds a PAGE blueprint with no declared fields, no workflow and an empty category list. The
	 * empty list makes it visible in every non-null space.
	 */
	public PageBlueprint(AbstractPage pageUsedPreviouslyAsTemplate) {
		this("Previously Used Template", Confluence.getSpaceKey(pageUsedPreviouslyAsTemplate),
				pageUsedPreviouslyAsTemplate.getTitle(), "",
				new ArrayList<BlueprintField>(), PageBlueprintType.PAGE,
				new ArrayList<String>(), null);
	}

	protected void applyWorkflow(AbstractPage page) {
		// getWorkflowId is null for any type other than PAGE, so TREE and LIVE blueprints never
		// get a workflow applied here.
		if (getWorkflowId() == null) return;
		Object contentFlow = getContentFlowVelocityContext();
		if (contentFlow != null) {
			try {
				Method method = contentFlow.getClass().getMethod("applyWorkflow", Integer.class, AbstractPage.class, Boolean.class);
				method.invoke(contentFlow, getWorkflowId(), page, true);
			} catch (Exception ex) {
				BravelixLog.logDebug("Failed to apply workflow " + getWorkflowId() + " to page " + page);
			}
		}
	}

	/**
	 * Cached after the first call, so later changes to the declared fields or pages are not picked
	 * up. Declared fields are added with put and page fields with putIfAbsent. For example, if
	 * both define id "owner", the declared one is kept.
	 */
	public BravelixOrderedMap<String, BlueprintField> getAllBlueprintFields() {
		if (allBlueprintFields == null) {
			allBlueprintFields = new BravelixOrderedMap<String, BlueprintField>();
			// fields declared on the blueprint come first;
			// fields from the blueprint pages are added only if not already in map
			for (BlueprintField field : getBlueprintFieldsFromPageBlueprint()) {
				// allBlueprintFields is already assigned at this point, so this call returns the
				// same map instead of rebuilding it.
				getAllBlueprintFields().put(field.getId(), field);
			}
			for (BlueprintField field : getBlueprintFieldsFromBlueprintPages()) {
				allBlueprintFields.putIfAbsent(field.getId(), field);
			}

		}
		return allBlueprintFields;
	}

	/**
	 * Scans the template page first, then, for TREE only, all its descendants. A field name seen
	 * on several pages is added once, because duplicates are skipped through contains.
	 */
	protected List<BlueprintField> getBlueprintFieldsFromBlueprintPages() {
		List<Page> pages = new ArrayList<Page>(Arrays.asList(getConfluencePage()));
		if (this.includeChildren()) {
			pages.addAll(Confluence.getDescendants(getConfluencePage()));
		}

		List<BlueprintField> fields = new ArrayList<BlueprintField>();
		for (Page page : pages) {
			for (BlueprintField pageField : BlueprintPage.get(page).getFields()) {
				// prefer the field from BlueprintDefinitions if there is one
				BlueprintField field = BlueprintDefinitions.getBlueprintField(pageField.getName());
				if (field == null) field = pageField;
				if (!fields.contains(field)) fields.add(field);
			}
		}
		return fields;
	}

	public List<BlueprintField> getBlueprintFieldsFromPageBlueprint() {
		return blueprintFieldsFromPageBlueprint;
	}

	public Page getConfluencePage() {
		return Confluence.getPage(getSpaceKey(), getPageTitle());
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		// An unset name falls back to the page title, and that title is stored as the name.
		if (!BravelixString.isSet(name)) {
			name = getPageTitle();
		}
		return name;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public List<String> getSpaceCategories() {
		if (spaceCategories == null) {
			spaceCategories = new ArrayList<String>();
		}
		return spaceCategories;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public PageBlueprintType getType() {
		return type;
	}

	public Integer getWorkflowId() {
		// Any non-PAGE type masks the stored id as null. This disables both applyWorkflow and the
		// automatic-workflow adjustment.
		return getType() == PageBlueprintType.PAGE ? workflowId : null;
	}

	public boolean includeChildren() {
		return getType() == PageBlueprintType.TREE;
	}

	public boolean isVisibleInSpace(Space space) {
		// A null space is never visible, even when no categories restrict the blueprint.
		return space != null && isVisibleInSpace(space.getKey());
	}

	public boolean isVisibleInSpace(String spaceKey) {
		// An empty category list means no restriction. Otherwise the key must be set and the
		// category check must pass for the listed categories.
		return getSpaceCategories().isEmpty() || 
				(BravelixString.isSet(spaceKey) && Confluence.spaceHasAnyCategory(spaceKey, getSpaceCategories()));
	}

	public void setBlueprintFieldsFromPageBlueprint(
			List<BlueprintField> blueprintFieldsFromPageBlueprint) {
		this.blueprintFieldsFromPageBlueprint = blueprintFieldsFromPageBlueprint;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setType(PageBlueprintType type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public void setSpaceCategories(List<String> spaceCategories) {
		this.spaceCategories = spaceCategories;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public void setWorkflowId(Integer workflowId) {
		this.workflowId = workflowId;
	}

	protected void suspendAutomaticWorkflows() {
		temporarilyAdjustAutomaticWorkflows("addUserToIgnoreList");
	}

	/**
	 * Invokes the named contentFlow method with the current username, and only when a workflow id
	 * applies. suspendAutomaticWorkflows and unsuspendAutomaticWorkflows supply the add and remove
	 * method names.
	 */
	protected void temporarilyAdjustAutomaticWorkflows(String methodName) {
		if (getWorkflowId() == null) return;
		Object contentFlow = getContentFlowVelocityContext();
		if (contentFlow != null) {
			try {
				Method method = contentFlow.getClass().getMethod(methodName, String.class);
				method.invoke(contentFlow, Confluence.getUsername());
			} catch (Exception ex) {
				BravelixLog.logDebug("Failed to adjust automatic workflows for " + Confluence.getUsername());
			}
		}
	}

	protected void unsuspendAutomaticWorkflows() {
		temporarilyAdjustAutomaticWorkflows("removeUserFromIgnoreList");
	}
}
