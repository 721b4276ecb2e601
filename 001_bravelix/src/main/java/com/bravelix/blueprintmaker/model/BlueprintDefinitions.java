package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.blueprintmaker.events.cluster.BlueprintsUpdateClusterEvent;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixOrderedMap;
import com.bravelix.core.util.BravelixString;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class BlueprintDefinitions {
	// File name
	public static final String BLUEPRINT_DEFINITIONS_FILENAME = "blueprint-definitions.json";

	// Values that might appear in the JSON file
	public static final String SPACE_KEY_KEY = "spaceKey";
	public static final String SPACE_NAME_KEY = "spaceName";
	public static final String SPACE_DESCRIPTION_KEY = "spaceDescription";

	protected static final String SPACE_BLUEPRINTS_KEY = "spaceBlueprints";
	protected static final String ACCESS_LISTS_KEY = "accessLists";
	protected static final String BLUEPRINTS_FIELDS_KEY = "blueprintFields";
	protected static final String PAGE_BLUEPRINTS_KEY = "pageBlueprints";
	protected static final String NAME_KEY = "name";
	protected static final String PERMISSIONS_KEY = "permissions";
	protected static final String TYPE_KEY = "type";
	protected static final String CREATE_KEY = "create";
	protected static final String GRANT_KEY = "grant";
	protected static final String DESCRIPTION_KEY = "description";
	protected static final String ACCESS_KEY = "access";
	protected static final String SPACE_CATEGORIES_KEY = "spaceCategories";
	protected static final String BLUEPRINT_SPACE_KEY_KEY = "blueprintSpaceKey";
	protected static final String ID_KEY = "id";
	protected static final String REQUIRED_KEY = "required";
	protected static final String HELP_TEXT_KEY = "helpText";
	protected static final String VALIDATION_KEY = "validation";
	protected static final String PLACEHOLDER_KEY = "placeholder";
	protected static final String VALUES = "values";
	protected static final String MULTISELECT = "multiselect";
	protected static final String ADD_LABELS = "addLabels";
	protected static final String FILTER_GROUP = "filterGroup";
	protected static final String WORKFLOW_ID = "workflowId";
	protected static final String PAGE_TITLE_KEY = "pageTitle";
	protected static final String INCLUDE_CHILDREN_KEY = "includeChildren";
	protected static final String VISIBILITY_KEY = "visibility";
	protected static final String SPACE_METADATA_KEY = "spaceMetadata";
	protected static final String PAGE_METADATA_KEY = "pageMetadata";
	protected static final List<String> SPACE_METADATA_DEFAULT = Arrays.asList("atlassian.confluence.*", "com.bravelix.*");
	protected static final List<String> PAGE_METADATA_DEFAULT = Arrays.asList("com.bravelix.*");
	protected static final String CREATE_SPACE_GROUPS_KEY = "createSpaceGroups";

	// Used for access permission type
	protected static final String ANONYMOUS = "anonymous";

	// Data
	protected static BravelixOrderedMap<String, SpaceBlueprint> spaceBlueprints;
	protected static BravelixOrderedMap<String, BlueprintField> blueprintFields;
	protected static BravelixOrderedMap<String, Access> accesses;
	protected static BravelixOrderedMap<String, PageBlueprint> pageBlueprints;
	protected static List<String> pageMetadata;
	protected static List<String> spaceMetadata;
	protected static List<String> createSpaceGroups;

	public static synchronized Map<String, Access> getAccesses() {
		if (accesses == null) {
			getSpaceBlueprints();
		}
		return accesses;
	}

	public static List<String> getCreateSpaceGroups() {
		if (createSpaceGroups == null) {
			getSpaceBlueprints();
		}
		return createSpaceGroups;
	}

	public static PageBlueprint getPageBlueprint(String blueprintName) {
		return getPageBlueprints().get(blueprintName);
	}

	public static PageBlueprint getPageBlueprint(AbstractPage blueprintPage) {
		if (blueprintPage == null) {
			return null;
		}
		for (String blueprint : getPageBlueprints().getKeysInOrder()) {
			PageBlueprint pageBlueprint = getPageBlueprints().get(blueprint);
			if (pageBlueprint.getConfluencePage() == null) {
				continue;
			}
			if (blueprintPage.getId() == pageBlueprint.getConfluencePage().getId()) {
				return pageBlueprint;
			}
		}
		return null;
	}

	public static BravelixOrderedMap<String, PageBlueprint> getPageBlueprints() {
		if (pageBlueprints == null) {
			getSpaceBlueprints();
		}
		return pageBlueprints;
	}

	public static List<String> getPageMetadata() {
		if (pageMetadata == null) {
			getSpaceBlueprints();
		}
		return pageMetadata;
	}

	public static List<String> getSpaceMetadata() {
		if (spaceMetadata == null) {
			getSpaceBlueprints();
		}
		return spaceMetadata;
	}

	public static SpaceBlueprint getSpaceBlueprint(String blueprintName) {
		return getSpaceBlueprints().get(blueprintName);
	}

	public synchronized static BravelixOrderedMap<String, SpaceBlueprint> getSpaceBlueprints() {
		if (spaceBlueprints == null) {
			try {
				readBlueprintsFromFile(getBlueprintDefinitionsFile(), false);
			} catch (Exception ex) {
				if (getBlueprintDefinitionsFile().exists()) {
					BravelixLog.logDebug("Failed to read " + BLUEPRINT_DEFINITIONS_FILENAME, ex);
				}
				spaceBlueprints = new BravelixOrderedMap<String, SpaceBlueprint>();
				pageBlueprints = new BravelixOrderedMap<String, PageBlueprint>();
				blueprintFields = new BravelixOrderedMap<String, BlueprintField>();
				accesses = new BravelixOrderedMap<String, Access>();
				pageMetadata = PAGE_METADATA_DEFAULT;
				spaceMetadata = SPACE_METADATA_DEFAULT;
				createSpaceGroups = new ArrayList<String>();
			}
		}
		return spaceBlueprints;
	}

	public static File getBlueprintDefinitionsFile() {
		return BravelixFile.getBravelixFile(BLUEPRINT_DEFINITIONS_FILENAME);
	}

	public static BlueprintField getBlueprintField(String name) {
		return getBlueprintFields().get(name);
	}

	public synchronized static BravelixOrderedMap<String, BlueprintField> getBlueprintFields() {
		if (blueprintFields == null) {
			getSpaceBlueprints();
		}
		return blueprintFields;
	}

	protected static void readBlueprintsFromFile(File aFile, boolean validateOnly) throws Exception {
		String fileContents = BravelixFile.readFile(aFile);
		JSONParser parser = new JSONParser();
		JSONObject allSettingsJSON = (JSONObject) parser.parse(fileContents);
		List<String> readPageMetadata = allSettingsJSON.containsKey(PAGE_METADATA_KEY)
			? unpackStringList((JSONArray) allSettingsJSON.get(PAGE_METADATA_KEY))
			: PAGE_METADATA_DEFAULT;
		if (readPageMetadata == null || readPageMetadata.isEmpty()) {
			readPageMetadata = PAGE_METADATA_DEFAULT;
		}
		List<String> readSpaceMetadata = allSettingsJSON.containsKey(SPACE_METADATA_KEY)
			? unpackStringList((JSONArray) allSettingsJSON.get(SPACE_METADATA_KEY))
			: SPACE_METADATA_DEFAULT;
		if (readSpaceMetadata == null || readSpaceMetadata.isEmpty()) {
			readSpaceMetadata = SPACE_METADATA_DEFAULT;
		}
		List<String> readCreateSpaceGroups = unpackStringList(
			(JSONArray) allSettingsJSON.get(CREATE_SPACE_GROUPS_KEY));
		BravelixOrderedMap<String, Access> readAccesses = unpackAccesses(
			(JSONArray) allSettingsJSON.get(ACCESS_LISTS_KEY));
		BravelixOrderedMap<String, BlueprintField> readBlueprintFields = unpackBlueprintFields(
			(JSONArray) allSettingsJSON.get(BLUEPRINTS_FIELDS_KEY));
		BravelixOrderedMap<String, PageBlueprint> readPageBlueprints = unpackPageBlueprints(
			(JSONArray) allSettingsJSON.get(PAGE_BLUEPRINTS_KEY), readBlueprintFields);
		BravelixOrderedMap<String, SpaceBlueprint> readSpaceBlueprints = unpackSpaceBlueprints(
			(JSONArray) allSettingsJSON.get(SPACE_BLUEPRINTS_KEY), readBlueprintFields, readAccesses);
		if (!validateOnly) {
			spaceBlueprints = readSpaceBlueprints;
			blueprintFields = readBlueprintFields;
			accesses = readAccesses;
			spaceMetadata = readSpaceMetadata;
			pageMetadata = readPageMetadata;
			pageBlueprints = readPageBlueprints;
			createSpaceGroups = readCreateSpaceGroups;
		}
	}

	public static void reset() {
		spaceBlueprints = null;
		blueprintFields = null;
		accesses = null;
		spaceMetadata = null;
		pageMetadata = null;
		pageBlueprints = null;
		createSpaceGroups = null;
	}

	protected static BravelixOrderedMap<String, Access> unpackAccesses(JSONArray accessesJSON) throws Exception {
		BravelixOrderedMap<String, Access> accesses = new BravelixOrderedMap<String, Access>();
		for (Object accessObject : accessesJSON) {
			JSONObject accessJSON = (JSONObject) accessObject;
			String name = (String) accessJSON.get(NAME_KEY);
			JSONArray permissionsJSON = (JSONArray) accessJSON.get(PERMISSIONS_KEY);
			List<AccessPermission> permissions = new ArrayList<AccessPermission>();
			for (Object permissionObject : permissionsJSON) {
				JSONObject permissionJSON = (JSONObject) permissionObject;
				List<String> spacePermissions = unpackStringList((JSONArray) permissionJSON.get(GRANT_KEY));
				String type = (String) permissionJSON.get(TYPE_KEY);
				String userOrGroup = ANONYMOUS.equalsIgnoreCase(type) ? "" : (String) permissionJSON.get(NAME_KEY);
				boolean createGroup = "group".equalsIgnoreCase(type) && permissionJSON.containsKey(CREATE_KEY)
					&& (Boolean) permissionJSON.get(CREATE_KEY);
				AccessPermission accessPermission = new AccessPermission(type, userOrGroup, spacePermissions,
					createGroup);
				permissions.add(accessPermission);
			}
			accesses.put(name, new Access(name, permissions));
		}
		return accesses;
	}

	protected static BravelixOrderedMap<String, PageBlueprint> unpackPageBlueprints(JSONArray pageBlueprintsJSON,
		BravelixOrderedMap<String, BlueprintField> readBlueprintFields) throws Exception {
		BravelixOrderedMap<String, PageBlueprint> pageBlueprints = new BravelixOrderedMap<String, PageBlueprint>();
		for (Object pageBlueprint : pageBlueprintsJSON) {
			JSONObject pageBlueprintJSON = (JSONObject) pageBlueprint;
			String pageTitle = (String) pageBlueprintJSON.get(PAGE_TITLE_KEY);
			String name = pageBlueprintJSON.containsKey(NAME_KEY) ? (String) pageBlueprintJSON.get(NAME_KEY)
				: pageTitle;
			String spaceKey = (String) pageBlueprintJSON.get(SPACE_KEY_KEY);
			String description = (String) pageBlueprintJSON.get(DESCRIPTION_KEY);
			boolean includeChildren = pageBlueprintJSON.containsKey(INCLUDE_CHILDREN_KEY)
				? ((Boolean) pageBlueprintJSON.get(INCLUDE_CHILDREN_KEY)) : false;
			PageBlueprintType type = pageBlueprintJSON.containsKey(TYPE_KEY)
				? PageBlueprintType.get((String) pageBlueprintJSON.get(TYPE_KEY))
				: (includeChildren ? PageBlueprintType.TREE : PageBlueprintType.PAGE);
			type = type == null ? PageBlueprintType.PAGE : type;
			List<String> spaceCategories = pageBlueprintJSON.containsKey(VISIBILITY_KEY)
				? unpackStringList((JSONArray) pageBlueprintJSON.get(VISIBILITY_KEY)) : new ArrayList<String>();
			Long workflowIdLong = type == PageBlueprintType.PAGE && pageBlueprintJSON.containsKey(WORKFLOW_ID)
				? (Long) pageBlueprintJSON.get(WORKFLOW_ID) : null;
			Integer workflowId = workflowIdLong == null ? null
				: Integer.valueOf(BravelixNumber.parseInteger(Long.toString(workflowIdLong)));
			List<BlueprintField> blueprintFields = new ArrayList<BlueprintField>();
			if (pageBlueprintJSON.containsKey(BLUEPRINTS_FIELDS_KEY)) {
				JSONArray blueprintFieldsJSON = (JSONArray) pageBlueprintJSON.get(BLUEPRINTS_FIELDS_KEY);
				for (Object blueprintFieldJSON : blueprintFieldsJSON) {
					String id = ((String) blueprintFieldJSON);
					BlueprintField blueprintField = readBlueprintFields.get(id);
					if (blueprintField != null) {
						blueprintFields.add(blueprintField);
					}
				}
			}
			pageBlueprints.put(name, new PageBlueprint(name, spaceKey, pageTitle, description, blueprintFields, type,
				spaceCategories, workflowId));
		}
		return pageBlueprints;
	}

	protected static BravelixOrderedMap<String, SpaceBlueprint> unpackSpaceBlueprints(JSONArray spaceBlueprintsJSON,
		BravelixOrderedMap<String, BlueprintField> readBlueprintFields, BravelixOrderedMap<String, Access> allAccesses)
		throws Exception {
		BravelixOrderedMap<String, SpaceBlueprint> spaceBlueprints = new BravelixOrderedMap<String, SpaceBlueprint>();
		for (Object spaceBlueprint : spaceBlueprintsJSON) {
			JSONObject spaceBlueprintJSON = (JSONObject) spaceBlueprint;
			String name = (String) spaceBlueprintJSON.get(NAME_KEY);
			String description = (String) spaceBlueprintJSON.get(DESCRIPTION_KEY);
			String categories = spaceBlueprintJSON.containsKey(SPACE_CATEGORIES_KEY)
				? (String) spaceBlueprintJSON.get(SPACE_CATEGORIES_KEY) : "";
			List<String> spaceCategories = BravelixString.splitCommaSeparated(categories);
			String blueprintSpaceKey = (String) spaceBlueprintJSON.get(BLUEPRINT_SPACE_KEY_KEY);
			String spaceKey = spaceBlueprintJSON.containsKey(SPACE_KEY_KEY)
				? (String) spaceBlueprintJSON.get(SPACE_KEY_KEY) : "";
			String spaceName = spaceBlueprintJSON.containsKey(SPACE_NAME_KEY)
				? (String) spaceBlueprintJSON.get(SPACE_NAME_KEY) : "";
			String spaceDescription = spaceBlueprintJSON.containsKey(SPACE_DESCRIPTION_KEY)
				? (String) spaceBlueprintJSON.get(SPACE_DESCRIPTION_KEY) : "";
			JSONArray blueprintFieldsJSON = (JSONArray) spaceBlueprintJSON.get(BLUEPRINTS_FIELDS_KEY);
			List<BlueprintField> blueprintFields = new ArrayList<BlueprintField>();
			for (Object blueprintFieldJSON : blueprintFieldsJSON) {
				String id = ((String) blueprintFieldJSON);
				BlueprintField blueprintField = readBlueprintFields.get(id);
				if (blueprintField != null) {
					blueprintFields.add(blueprintField);
				}
			}
			JSONArray accessesJSON = (JSONArray) spaceBlueprintJSON.get(ACCESS_KEY);
			List<Access> accesses = new ArrayList<Access>();
			for (Object accessJSON : accessesJSON) {
				String accessName = ((String) accessJSON);
				Access access = allAccesses.get(accessName);
				if (access != null) {
					accesses.add(access);
				}
			}
			spaceBlueprints.put(
				name,
				new SpaceBlueprint(name, description, spaceCategories, blueprintSpaceKey, spaceKey, spaceName,
					spaceDescription, blueprintFields, accesses));
		}
		return spaceBlueprints;
	}

	protected static List<String> unpackStringList(JSONArray stringListJSON) throws Exception {
		List<String> strings = new ArrayList<String>();
		for (Object object : stringListJSON) {
			strings.add((String) object);
		}
		return strings;
	}

	protected static BravelixOrderedMap<String, BlueprintField> unpackBlueprintFields(JSONArray blueprintFieldsJSON)
		throws Exception {
		BravelixOrderedMap<String, BlueprintField> blueprintFields = new BravelixOrderedMap<String, BlueprintField>();
		for (Object object : blueprintFieldsJSON) {
			JSONObject blueprintFieldJSON = (JSONObject) object;
			String id = (String) blueprintFieldJSON.get(ID_KEY);
			String name = (String) blueprintFieldJSON.get(NAME_KEY);
			String type = blueprintFieldJSON.containsKey(TYPE_KEY) ? (String) blueprintFieldJSON.get(TYPE_KEY) : "";
			String helpText = blueprintFieldJSON.containsKey(HELP_TEXT_KEY)
				? (String) blueprintFieldJSON.get(HELP_TEXT_KEY) : "";
			String placeholder = blueprintFieldJSON.containsKey(PLACEHOLDER_KEY)
				? (String) blueprintFieldJSON.get(PLACEHOLDER_KEY) : "";
			String validation = blueprintFieldJSON.containsKey(VALIDATION_KEY)
				? (String) blueprintFieldJSON.get(VALIDATION_KEY) : "";
			boolean required = blueprintFieldJSON.containsKey(REQUIRED_KEY)
				&& (Boolean) blueprintFieldJSON.get(REQUIRED_KEY);
			JSONArray values = blueprintFieldJSON.containsKey(VALUES) ? (JSONArray) blueprintFieldJSON
				.get(VALUES) : new JSONArray();
			boolean multiselect = blueprintFieldJSON.containsKey(MULTISELECT)
				&& (Boolean) blueprintFieldJSON.get(MULTISELECT);
			boolean addLabels = blueprintFieldJSON.containsKey(ADD_LABELS)
				&& (Boolean) blueprintFieldJSON.get(ADD_LABELS);
			String filterGroup = blueprintFieldJSON.containsKey(FILTER_GROUP)
				? (String) blueprintFieldJSON.get(FILTER_GROUP) : "";
			BlueprintField blueprintField = BlueprintField.create(id, name, type, helpText, placeholder, validation,
				required, new BravelixList<String>(values.iterator()), multiselect, addLabels, filterGroup);
			blueprintFields.put(id, blueprintField);
		}
		return blueprintFields;
	}

	public synchronized static void uploadSettings(File uploadedFile) throws Exception {
		readBlueprintsFromFile(uploadedFile, true);
		Files.move(uploadedFile.toPath(), getBlueprintDefinitionsFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
		reset();
		BlueprintsUpdateClusterEvent event = new BlueprintsUpdateClusterEvent(new Object());
		Confluence.getEventPublisher().publish(event);
	}
}
