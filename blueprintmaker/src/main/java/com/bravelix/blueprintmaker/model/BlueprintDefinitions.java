package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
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

/**
 * Static cache of the definitions in the JSON file. All caches are filled together by
 * getSpaceBlueprints. Each getter loads them when its own field is null, and reset clears them all
 * so the next access rereads the file.
 */
public class BlueprintDefinitions {
	public static final String BLUEPRINT_DEFINITIONS_FILENAME = "blueprint-definitions.json";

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
	protected static final List<String> SPACE_METADATA_DEFAULT = Arrays
			.asList("atlassian.confluence.*", "com.bravelix.*");
	protected static final List<String> PAGE_METADATA_DEFAULT = Arrays
			.asList("com.bravelix.*");

	protected static final String CREATE_SPACE_GROUPS_KEY = "createSpaceGroups";

	protected static final String ANONYMOUS = "anonymous";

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

	public static synchronized List<String> getCreateSpaceGroups() {
		if (createSpaceGroups == null) {
			getSpaceBlueprints();
		}
		return createSpaceGroups;
	}

	/**
	 * The lookup goes through the synchronized getPageBlueprints, so it also triggers loading.
	 */
	public static PageBlueprint getPageBlueprint(String blueprintName) {
		return getPageBlueprints().get(blueprintName);
	}

	/**
	 * Matches by content id against each blueprint's configured page and skips blueprints whose
	 * page is not found. The first match in definition order wins.
	 */
	public static PageBlueprint getPageBlueprint(AbstractPage blueprintPage) {
		if (blueprintPage == null)
			return null;
		for (String blueprintName : getPageBlueprints().getKeysInOrder()) {
			PageBlueprint pageBlueprint = getPageBlueprints().get(blueprintName);
			if (pageBlueprint.getConfluencePage() == null)
				continue;
			if (blueprintPage.getId() == pageBlueprint.getConfluencePage()
					.getId()) {
				return pageBlueprint;
			}
		}
		return null;
	}

	public static synchronized BravelixOrderedMap<String, PageBlueprint> getPageBlueprints() {
		if (pageBlueprints == null) {
			getSpaceBlueprints();
		}
		return pageBlueprints;
	}

	public static synchronized List<String> getPageMetadata() {
		if (pageMetadata == null) {
			getSpaceBlueprints();
		}
		return pageMetadata;
	}

	public static synchronized List<String> getSpaceMetadata() {
		if (spaceMetadata == null) {
			getSpaceBlueprints();
		}
		return spaceMetadata;
	}

	public static SpaceBlueprint getSpaceBlueprint(String blueprintName) {
		return getSpaceBlueprints().get(blueprintName);
	}

	/**
	 * On any failure, including a missing file, every cache is set to empty with default metadata.
	 * The failure is then not retried on each call, only after reset. The extra "Failed to read"
	 * log appears only when the file exists.
	 */
	public static synchronized BravelixOrderedMap<String, SpaceBlueprint> getSpaceBlueprints() {
		if (spaceBlueprints == null) {
			try {
				readBlueprintsFromFile(getBlueprintDefinitionsFile(), false);
			} catch (Exception ex) {
				if (getBlueprintDefinitionsFile().exists()) {
					BravelixLog.logError(
							"Failed to read " + BLUEPRINT_DEFINITIONS_FILENAME,
							ex);
				}
				BravelixLog.logError(ex.getMessage(), ex);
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

	public static synchronized BravelixOrderedMap<String, BlueprintField> getBlueprintFields() {
		if (blueprintFields == null) {
			getSpaceBlueprints();
		}
		return blueprintFields;
	}

	/**
	 * Everything is parsed into locals, and the statics are assigned only at the end and only when
	 * not validating. A file that fails part-way therefore leaves the caches unchanged. Fields and
	 * access lists are unpacked before the blueprints because blueprints refer to them by id and
	 * name.
	 */
	protected static void readBlueprintsFromFile(File aFile,
			boolean validateOnly) throws Exception {
		String fileContents = BravelixFile.readFile(aFile);

		JSONObject allSettingsJSON = new JSONObject(fileContents);

		// The metadata keys are optional. Whether absent or an empty array, they fall back to the
		// defaults.
		List<String> readPageMetadata = allSettingsJSON.has(PAGE_METADATA_KEY) ? valuesAsStrings(allSettingsJSON
				.getJSONArray(PAGE_METADATA_KEY)) : PAGE_METADATA_DEFAULT;
		if ((readPageMetadata == null) || (readPageMetadata.isEmpty())) {
			readPageMetadata = PAGE_METADATA_DEFAULT;
		}
		List<String> readSpaceMetadata = allSettingsJSON
				.has(SPACE_METADATA_KEY) ? valuesAsStrings(allSettingsJSON
				.getJSONArray(SPACE_METADATA_KEY)) : SPACE_METADATA_DEFAULT;
		if ((readSpaceMetadata == null) || (readSpaceMetadata.isEmpty())) {
			readSpaceMetadata = SPACE_METADATA_DEFAULT;
		}

		// The keys createSpaceGroups, accessLists, blueprintFields, pageBlueprints and
		// spaceBlueprints are required. getJSONArray throws when one is missing, which fails the
		// whole read.
		List<String> readCreateSpaceGroups = valuesAsStrings(allSettingsJSON
				.getJSONArray(CREATE_SPACE_GROUPS_KEY));

		BravelixOrderedMap<String, Access> readAccesses = unpackAccesses(allSettingsJSON
				.getJSONArray(ACCESS_LISTS_KEY));
		BravelixOrderedMap<String, BlueprintField> readBlueprintFields = unpackBlueprintFields(allSettingsJSON
				.getJSONArray(BLUEPRINTS_FIELDS_KEY));
		BravelixOrderedMap<String, PageBlueprint> readPageBlueprints = unpackPageBlueprints(
				allSettingsJSON.getJSONArray(PAGE_BLUEPRINTS_KEY),
				readBlueprintFields);
		BravelixOrderedMap<String, SpaceBlueprint> readSpaceBlueprints = unpackSpaceBlueprints(
				allSettingsJSON.getJSONArray(SPACE_BLUEPRINTS_KEY),
				readBlueprintFields, readAccesses);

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

	public static synchronized void reset() {
		spaceBlueprints = null;
		blueprintFields = null;
		accesses = null;
		spaceMetadata = null;
		pageMetadata = null;
		pageBlueprints = null;
		createSpaceGroups = null;
	}

	protected static BravelixOrderedMap<String, Access> unpackAccesses(
			JSONArray accessesJSON) throws Exception {
		BravelixOrderedMap<String, Access> accesses = new BravelixOrderedMap<String, Access>();
		for (JSONObject accessObject : accessesJSON.objects()) {
			JSONObject accessJSON = accessObject.getAsJSONObject();
			String name = accessJSON.getString(NAME_KEY);
			JSONArray permissionsJSON = accessJSON
					.getJSONArray(PERMISSIONS_KEY);
			List<AccessPermission> permissions = new ArrayList<AccessPermission>();
			for (JSONObject permissionObject : permissionsJSON.objects()) {
				JSONObject permissionJSON = permissionObject.getAsJSONObject();
				List<String> spacePermissions = valuesAsStrings(permissionJSON
						.getJSONArray(GRANT_KEY));
				String type = permissionJSON.getString(TYPE_KEY);
				// An anonymous permission gets an empty name, and its name key is never read.
				String userOrGroup = ANONYMOUS.equalsIgnoreCase(type) ? ""
						: permissionJSON.getString(NAME_KEY);
				// The create flag counts only for group permissions and defaults to false.
				boolean createGroup = AccessPermission.GROUP
						.equalsIgnoreCase(type)
						&& permissionJSON.has(CREATE_KEY)
						&& permissionJSON.getBoolean(CREATE_KEY);
				AccessPermission accessPermission = new AccessPermission(type,
						userOrGroup, spacePermissions, createGroup);
				permissions.add(accessPermission);
			}
			accesses.put(name, new Access(name, permissions));
		}
		return accesses;
	}

	protected static BravelixOrderedMap<String, PageBlueprint> unpackPageBlueprints(
			JSONArray pageBlueprintsJSON,
			BravelixOrderedMap<String, BlueprintField> readBlueprintFields)
			throws Exception {
		BravelixOrderedMap<String, PageBlueprint> pageBlueprints = new BravelixOrderedMap<String, PageBlueprint>();
		for (JSONObject pageBlueprint : pageBlueprintsJSON.objects()) {
			JSONObject pageBlueprintJSON = pageBlueprint.getAsJSONObject();
			String pageTitle = pageBlueprintJSON.getString(PAGE_TITLE_KEY);
			// The blueprint name defaults to the page title.
			String name = pageBlueprintJSON.has(NAME_KEY) ? pageBlueprintJSON
					.getString(NAME_KEY) : pageTitle;
			String spaceKey = pageBlueprintJSON.getString(SPACE_KEY_KEY);
			String description = pageBlueprintJSON.getString(DESCRIPTION_KEY);
			boolean includeChildren = pageBlueprintJSON
					.has(INCLUDE_CHILDREN_KEY) ? pageBlueprintJSON
					.getBoolean(INCLUDE_CHILDREN_KEY) : false;
			// An explicit type wins over includeChildren. Without a type, includeChildren true
			// gives TREE, otherwise PAGE.
			PageBlueprintType type = pageBlueprintJSON.has(TYPE_KEY) ? PageBlueprintType
					.get(pageBlueprintJSON.getString(TYPE_KEY)) : (includeChildren ? PageBlueprintType.TREE
					: PageBlueprintType.PAGE);
			// A type string that PageBlueprintType.get does not resolve falls back to PAGE.
			if (type == null) {
				type = PageBlueprintType.PAGE;
			}
			// Page blueprints take visibility as a JSON array, and an absent key gives an empty
			// list.
			List<String> spaceCategories = pageBlueprintJSON
					.has(VISIBILITY_KEY) ? valuesAsStrings(pageBlueprintJSON
					.getJSONArray(VISIBILITY_KEY)) : new ArrayList<String>();

			// The workflow id is read only for PAGE blueprints and ignored for other types. It is
			// converted from long to Integer through its decimal string.
			Long workflowIdLong = ((type == PageBlueprintType.PAGE) && pageBlueprintJSON
					.has(WORKFLOW_ID)) ? pageBlueprintJSON
					.getLong(WORKFLOW_ID) : null;
			Integer workflowId = (workflowIdLong == null) ? null
					: BravelixNumber
							.parseInteger(Long.toString(workflowIdLong));

			List<BlueprintField> blueprintFields = new ArrayList<BlueprintField>();
			// The field list is optional for page blueprints. Ids with no matching field
			// definition are dropped without error.
			if (pageBlueprintJSON.has(BLUEPRINTS_FIELDS_KEY)) {
				JSONArray blueprintFieldsJSON = pageBlueprintJSON
						.getJSONArray(BLUEPRINTS_FIELDS_KEY);
				for (String id : blueprintFieldsJSON.strings()) {
					BlueprintField blueprintField = readBlueprintFields.get(id);
					if (blueprintField != null) {
						blueprintFields.add(blueprintField);
					}
				}
			}
			pageBlueprints.put(name, new PageBlueprint(name, spaceKey,
					pageTitle, description, blueprintFields, type,
					spaceCategories, workflowId));
		}
		return pageBlueprints;
	}

	protected static BravelixOrderedMap<String, SpaceBlueprint> unpackSpaceBlueprints(
			JSONArray spaceBlueprintsJSON,
			BravelixOrderedMap<String, BlueprintField> readBlueprintFields,
			BravelixOrderedMap<String, Access> allAccesses) throws Exception {
		BravelixOrderedMap<String, SpaceBlueprint> spaceBlueprints = new BravelixOrderedMap<String, SpaceBlueprint>();
		for (JSONObject spaceBlueprintJSON : spaceBlueprintsJSON.objects()) {
			String name = spaceBlueprintJSON.getString(NAME_KEY);
			String description = spaceBlueprintJSON.getString(DESCRIPTION_KEY);
			// Unlike page visibility, space categories are one comma-separated string.
			String categories = spaceBlueprintJSON.has(SPACE_CATEGORIES_KEY) ? spaceBlueprintJSON
					.getString(SPACE_CATEGORIES_KEY) : "";
			List<String> spaceCategories = BravelixString.splitCommaSeparated(categories);
			String blueprintSpaceKey = spaceBlueprintJSON
					.getString(BLUEPRINT_SPACE_KEY_KEY);
			// The target space key, name and description are optional and default to empty
			// strings.
			String spaceKey = spaceBlueprintJSON.has(SPACE_KEY_KEY) ? spaceBlueprintJSON
					.getString(SPACE_KEY_KEY) : "";
			String spaceName = spaceBlueprintJSON.has(SPACE_NAME_KEY) ? spaceBlueprintJSON
					.getString(SPACE_NAME_KEY) : "";
			String spaceDescription = spaceBlueprintJSON
					.has(SPACE_DESCRIPTION_KEY) ? spaceBlueprintJSON
					.getString(SPACE_DESCRIPTION_KEY) : "";

			// Unlike page blueprints, space blueprints must have a blueprintFields array and an
			// access array.
			JSONArray blueprintFieldsJSON = spaceBlueprintJSON
					.getJSONArray(BLUEPRINTS_FIELDS_KEY);
			List<BlueprintField> blueprintFields = new ArrayList<BlueprintField>();
			for (String id : blueprintFieldsJSON.strings()) {
				BlueprintField blueprintField = readBlueprintFields.get(id);
				if (blueprintField != null) {
					blueprintFields.add(blueprintField);
				}
			}

			JSONArray accessesJSON = spaceBlueprintJSON
					.getJSONArray(ACCESS_KEY);
			List<Access> accesses = new ArrayList<Access>();
			// Access names with no matching access list are dropped without error.
			for (String accessName : accessesJSON.strings()) {
				Access access = allAccesses.get(accessName);
				if (access != null) {
					accesses.add(access);
				}
			}
			spaceBlueprints.put(name, new SpaceBlueprint(name, description,
					spaceCategories, blueprintSpaceKey, spaceKey, spaceName,
					spaceDescription, blueprintFields, accesses));
		}
		return spaceBlueprints;
	}

	protected static BravelixOrderedMap<String, BlueprintField> unpackBlueprintFields(
			JSONArray blueprintFieldsJSON) throws Exception {
		BravelixOrderedMap<String, BlueprintField> blueprintFields = new BravelixOrderedMap<String, BlueprintField>();
		for (JSONObject blueprintFieldJSON : blueprintFieldsJSON.objects()) {
			// Only id and name are required. The other attributes default to an empty string,
			// false or an empty array.
			String id = blueprintFieldJSON.getString(ID_KEY);
			String name = blueprintFieldJSON.getString(NAME_KEY);
			String type = blueprintFieldJSON.has(TYPE_KEY) ? blueprintFieldJSON
					.getString(TYPE_KEY) : "";
			String helpText = blueprintFieldJSON.has(HELP_TEXT_KEY) ? blueprintFieldJSON
					.getString(HELP_TEXT_KEY) : "";
			String placeholder = blueprintFieldJSON.has(PLACEHOLDER_KEY) ? blueprintFieldJSON
					.getString(PLACEHOLDER_KEY) : "";
			String validation = blueprintFieldJSON.has(VALIDATION_KEY) ? blueprintFieldJSON
					.getString(VALIDATION_KEY) : "";
			boolean required = blueprintFieldJSON.has(REQUIRED_KEY)
					&& blueprintFieldJSON.getBoolean(REQUIRED_KEY);

			JSONArray values = blueprintFieldJSON.has(VALUES) ? blueprintFieldJSON
					.getJSONArray(VALUES) : new JSONArray();
			boolean multiselect = blueprintFieldJSON.has(MULTISELECT)
					&& blueprintFieldJSON.getBoolean(MULTISELECT);
			boolean addLabels = blueprintFieldJSON.has(ADD_LABELS)
					&& blueprintFieldJSON.getBoolean(ADD_LABELS);
			String filterGroup = blueprintFieldJSON.has(FILTER_GROUP) ? blueprintFieldJSON
					.getString(FILTER_GROUP) : "";

			BlueprintField blueprintField = BlueprintField.create(id, name,
					type, helpText, placeholder, validation, required,
					valuesAsStrings(values), multiselect, addLabels, filterGroup);
			// Keyed by id, which is how blueprints refer to fields.
			blueprintFields.put(id, blueprintField);
		}
		return blueprintFields;
	}

	/**
	 * The upload is parsed in validate-only mode first, so an invalid file throws before the
	 * stored file is replaced. After the move, reset clears this node's caches so the next access
	 * reads the new file, and the cluster event makes the other nodes do the same.
	 */
	public static synchronized void uploadSettings(File uploadedFile)
			throws Exception {
		readBlueprintsFromFile(uploadedFile, true);
		Files.move(uploadedFile.toPath(), getBlueprintDefinitionsFile()
				.toPath(), StandardCopyOption.REPLACE_EXISTING);
		reset();
		BlueprintsUpdateClusterEvent event = new BlueprintsUpdateClusterEvent(
				new Object());
		Confluence.getEventPublisher().publish(event);
	}

	/**
	 * Wraps the array's strings in a BravelixList; an empty array gives an empty list.
	 */
	public static BravelixList<String> valuesAsStrings(JSONArray values) {
		return new BravelixList<String>(values.strings());
	}
}
