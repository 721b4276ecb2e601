package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.core.AttachmentResource;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.confluence.MacroParser;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixString;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Holds field values keyed by field name and substitutes them into [[name]] tokens and
 * data-template-field macros in template text. It also records which file fields appeared on the
 * page being built.
 */
public class FieldSwapper {

	public static final String SPACE_KEY_KEY = "SPACE KEY";

	public static final String SPACE_NAME_KEY = "SPACE NAME";

	public static final String PAGE_ID_KEY = "PAGE ID";

	public static final String PARENT_PAGE_ID_KEY = "PARENT PAGE ID";

	public static final String PAGE_TITLE_KEY = "PAGE TITLE";

	public static final String CURRENT_DATE_KEY = "CURRENT DATE";

	public static final String TEMPLATE_PAGE_ID_KEY = "templatePageId";

	public static final List<String> STANDARD_SUBSTITUTIONS = Arrays
			.asList(SPACE_KEY_KEY, SPACE_NAME_KEY, PAGE_ID_KEY,
					PARENT_PAGE_ID_KEY, PAGE_TITLE_KEY, CURRENT_DATE_KEY);

	public static boolean isStandardSubstitution(String name) {
		return STANDARD_SUBSTITUTIONS.contains(name);
	}

	/**
	 * Keep track of the blueprint page so we can resolve macros.
	 */
	protected AbstractPage blueprintPage;

	protected Map<String, FieldValue> values;

	protected Map<String, AttachmentResource> fileResources;

	/**
	 * Reset by resetForNewPage, so attachments are tracked per page and not across pages.
	 */
	Map<String, FieldValue> fileAttachmentsForCurrentPage;

	public void addFileResources(Map<String, AttachmentResource> fileResources) {
		if (fileResources == null)
			return;
		getFileResources().putAll(fileResources);
	}

	public void addValue(String key, FieldValue value) {
		getValues().put(key, value);
	}

	/**
	 * Deserialise a JSON array of field values and populate the map.
	 * 
	 * @param valuesJSON String containing JSON.
	 * @throws ParseException If unable to parse JSON.
	 */
	public void addValues(String valuesJSON) throws ParseException {
		if (!BravelixString.isSet(valuesJSON))
			return;

		JSONParser parser = new JSONParser();
		// The top-level JSON must be an array. Any other JSON value fails the cast with a
		// ClassCastException.
		addValues((JSONArray) parser.parse(valuesJSON));
	}

	/**
	 * Populate the map from a JSON array of objects with name, type and value.
	 * 
	 * @param json Array of field value objects.
	 */
	public void addValues(JSONArray json) {

		// Every element must be a JSON object. When a name appears twice, the later entry replaces
		// the earlier one.
		for (Object object : json) {
			JSONObject value = (JSONObject) object;
			String name = (String) value.get("name");

			// if type isn't specified, assume string
			BlueprintFieldType type = null;
			if (value.containsKey("type")) {
				type = BlueprintFieldType.get((String) value.get("type"));
			}
			FieldValue fieldValue = new FieldValue(name, type, value.get("value"));
			getValues().put(name, fieldValue);
		}
	}

	public void addValues(Map<String, FieldValue> values) {
		getValues().putAll(values);
	}

	/**
	 * Adds the parent page's space key, space name and id. A null parent adds nothing.
	 */
	public void addValuesForDestination(AbstractPage parentPage) {
		if (parentPage == null) {
			return;
		}
		addValuesForDestination(Confluence.getSpaceKey(parentPage));
		FieldValue fieldValue = new FieldValue(PARENT_PAGE_ID_KEY,
				BlueprintFieldType.LONG, parentPage.getId());
		addValue(PARENT_PAGE_ID_KEY, fieldValue);
	}

	public void addValuesForDestination(String destinationSpaceKey) {
		// add space key
		FieldValue fieldValue = new FieldValue(SPACE_KEY_KEY,
				BlueprintFieldType.SPACE, destinationSpaceKey);
		addValue(SPACE_KEY_KEY, fieldValue);

		// add space name
		fieldValue = new FieldValue(SPACE_NAME_KEY, BlueprintFieldType.MEDIUM,
				Confluence.getSpaceName(destinationSpaceKey));
		addValue(SPACE_NAME_KEY, fieldValue);
	}

	/**
	 * Blank input is returned unchanged. Default macros are removed before any substitution. The
	 * values come from a HashMap, so the order is unspecified. If one value contains another
	 * field's token, whether that token is also replaced depends on that order.
	 */
	public String applyData(String templateString) {
		if (!BravelixString.isSet(templateString))
			return templateString;

		templateString = removeDataTemplatesDefaultMacros(templateString);

		for (Map.Entry<String, FieldValue> entry : getValues().entrySet()) {
			FieldValue fieldValue = entry.getValue();
			templateString = applyData(templateString, entry.getKey(),
					fieldValue);
			templateString = updateDataTemplateFieldMacros(templateString, entry.getKey(), fieldValue);
		}

		return templateString;
	}

	public String applyData(String templateString, String fieldName,
			FieldValue fieldValue) {
		// A null value replaces the token with an empty string.
		String value = (fieldValue == null) ? "" : fieldValue.getStringValue();
		String fieldRegEx = regExForFieldName(fieldName);
		// A file field is recorded only when its token occurs in this text. The token is then
		// replaced by the bare file name, not the full path.
		if (fieldValue != null && fieldValue.isFileType()) {
			Pattern pattern = Pattern.compile(fieldRegEx);
			Matcher matcher = pattern.matcher(templateString);
			if (matcher.find()) {
				// save resource information for later
				getFileAttachmentsForCurrentPage().put(fieldName, fieldValue);
			}
			value = getFilenameFromValue(value);
		}

		// $ and \ are special in the replacement string ($1, $2 refer to
		// groups in the regular expression), so escape them
		value = Matcher.quoteReplacement(value);

		// find all occurrences of [[field]] and replace with
		// string representation of value
		return templateString.replaceAll(fieldRegEx,
				BravelixString.trimToString(value));
	}

	protected String regExForFieldName(String fieldName) {
		// string representations are enclosed in double square brackets []
		// optional parameters are allowed, e.g. [[xxx|1]]
		String openingBrackets = "\\[\\[";
		// Allows any number of |parameters after the name. For field "Due", both "[[Due]]" and
		// "[[Due|1]]" match, but "[[Due2]]" does not. The name is quoted, so "a.b" matches only
		// literally.
		String params = "(\\|.*?)*";
		String closingBrackets = "\\]\\]";
		return openingBrackets + Pattern.quote(fieldName) + params + closingBrackets;
	}

	protected Map<String, FieldValue> getFileAttachmentsForCurrentPage() {
		if (fileAttachmentsForCurrentPage == null) {
			fileAttachmentsForCurrentPage = new HashMap<String, FieldValue>();
		}
		return fileAttachmentsForCurrentPage;
	}

	public void saveAttachmentsToPage(AbstractPage abstractPage) {
		// only file fields whose token was found on the current page are
		// tracked here, so only those attachments are copied
		for (Map.Entry<String, FieldValue> entry : getFileAttachmentsForCurrentPage()
				.entrySet()) {
			FieldValue fieldValue = entry.getValue();
			if (fieldValue == null) {
				continue;
			}
			String fieldName = entry.getKey();

			// find corresponding FileResource by name
			AttachmentResource resource = getFileResource(fieldName);
			if (resource == null) {
				continue;
			}

			// placeholder attachment is named after the field token
			Attachment placeholderAttachment = Confluence.getAttachment(abstractPage, "[["
					+ fieldName + "]]");

			// rename the placeholder to the uploaded file's name
			if (placeholderAttachment != null) {
				Confluence.getAttachmentManager().moveAttachment(placeholderAttachment,
						resource.getFilename(), abstractPage);
			}

			// The resource is stored even when no placeholder attachment exists.
			Confluence.getFileUploadManager().storeResource(resource, abstractPage);
		}
	}

	public String applyDataToPageBody(Space newSpace) {
		// Order matters. Fields are substituted first. Then the blueprint's space key is replaced
		// as a whole word, so key "DOC" leaves "DOCS" alone. [[-xxx-]] is unescaped last, so
		// "[[-SPACE KEY-]]" escapes substitution and ends up as the literal "[[SPACE KEY]]".
		String storageFormat = applyData(Confluence.getBodyAsString(getBlueprintPage()));

		// this will catch all ways of linking to the referenced space
		storageFormat = storageFormat.replaceAll(
				"\\b" + Pattern.quote(Confluence.getSpaceKey(getBlueprintPage())) + "\\b", newSpace.getKey());
		// turn [[-xxx-]] back into [[xxx]]
		storageFormat = storageFormat.replaceAll("\\[\\[\\-(.+?)\\-\\]\\]",
				"[[$1]]");

		return storageFormat;
	}

	public String applyDataToPageTitle() {
		return applyDataToPageTitle(Confluence.getTitle(getBlueprintPage()));
	}

	/**
	 * The substituted title is stored as PAGE TITLE, so text substituted afterwards can use it. A
	 * blank result is replaced by a placeholder title built from a random number, and that
	 * placeholder is stored instead.
	 */
	public String applyDataToPageTitle(String pageTitle) {
		String newTitle = applyData(pageTitle);

		FieldValue fieldValue = new FieldValue(PAGE_TITLE_KEY,
				BlueprintFieldType.MEDIUM, newTitle);
		addValue(PAGE_TITLE_KEY, fieldValue);

		// fall back to a random title if the result is blank
		if (!BravelixString.isSet(newTitle)) {
			newTitle = Confluence.getText("com.bravelix.blueprintmaker.null-title-placeholder",
					new Object[] { Integer.valueOf(BravelixNumber.randomNumber(0, 999999)) });
			BravelixLog.logDebug(Confluence.getText(
					"com.bravelix.blueprintmaker.null-title-error-message", new Object[] { newTitle }));
			addValue(PAGE_TITLE_KEY, new FieldValue(PAGE_TITLE_KEY, BlueprintFieldType.MEDIUM, newTitle));
		}

		return newTitle;
	}

	public AbstractPage getBlueprintPage() {
		return blueprintPage;
	}

	public AbstractPage getBlueprintPageFromSavedTemplateId() {
		String pageIdAsString = getSavedTemplateId();
		return pageIdAsString == null ? null : Confluence.getPageOrBlogPost(pageIdAsString);
	}

	/**
	 * Keeps the part after the last slash or backslash. "C:\docs\a.pdf" gives "a.pdf" and
	 * "img/logo.png" gives "logo.png". The result is "" when there is no last part.
	 */
	public String getFilenameFromValue(String filenameValue) {
		new File(filenameValue);
		BravelixList<String> bits = new BravelixList<String>(BravelixString.split(filenameValue, "\\\\|/"));
		String filename = bits.last();
		return filename == null ? "" : filename;
	}

	/**
	 * Uploaded resources are keyed by bare file name. Fields whose values share a file name
	 * therefore resolve to the same resource.
	 */
	public AttachmentResource getFileResource(String fieldName) {
		FieldValue fileValue = getValues().get(fieldName);
		if (fileValue == null) {
			return null;
		}
		String filepath = fileValue.getStringValue();
		String filename = getFilenameFromValue(filepath);
		return getFileResources().get(filename);
	}

	/**
	 * Keep track of the uploaded files, keyed by file name.
	 */
	public Map<String, AttachmentResource> getFileResources() {
		if (fileResources == null) {
			fileResources = new HashMap<String, AttachmentResource>();
		}
		return fileResources;
	}

	public String getSavedTemplateId() {
		FieldValue fieldValue = getValues().get(TEMPLATE_PAGE_ID_KEY);
		return fieldValue == null ? null : fieldValue.getStringValue();
	}

	public FieldValue getValue(String fieldName) {
		return getValues().get(fieldName);
	}

	/**
	 * CURRENT DATE is seeded on first access. A later addValue with the same key replaces it.
	 */
	public Map<String, FieldValue> getValues() {
		if (values == null) {
			values = new HashMap<String, FieldValue>();

			// automatically populate some field values
			FieldValue currentDate = new FieldValue(CURRENT_DATE_KEY,
					BlueprintFieldType.DATE, BravelixDate.formatSimpleDate(BravelixDate.getToday()));
			values.put(CURRENT_DATE_KEY, currentDate);
		}
		return values;
	}

	/**
	 * Whether the template contains the plain [[variable]] token. This is a best guess.
	 */
	public boolean needsSubstitution(String templateString, String variable) {
		// Only the bare form is detected. "[[x|1]]" is not counted.
		return templateString.contains("[[" + variable + "]]");
	}

	/**
	 * Without a blueprint page, macros cannot be parsed and the text is returned as is. On a parse
	 * failure, macros already removed stay removed and the error is logged at debug level.
	 */
	protected String removeDataTemplatesDefaultMacros(String templateString) {
		if (getBlueprintPage() == null) return templateString;
		try {
			List<MacroDefinition> macros = MacroParser.extractMacrosFromStorageFormat(getBlueprintPage(), templateString, "data-template-defaults");
			for (MacroDefinition macro : macros) {
				templateString = MacroParser.replaceMacroInStorageFormat(getBlueprintPage(), templateString, macro, "");
			}
		} catch (Exception ex) {
			BravelixLog.logDebug("Unable parse macros from template page " + getBlueprintPage(), ex);
		}
		return templateString;
	}

	public void resetForNewPage() {
		fileAttachmentsForCurrentPage = null;
	}

	public void setBlueprintPage(AbstractPage blueprintPage) {
		this.blueprintPage = blueprintPage;
	}

	/**
	 * Output a Java-style properties file representation.
	 * 
	 * @return A Java-style properties file representation of the field values.
	 */
	public String toProperties() {
		return toProperties(false);
	}

	/**
	 * Output a Java-style properties file representation.
	 * 
	 * @return A Java-style properties file representation of the field values.
	 */
	public String toProperties(boolean includeStandardSubstitutions) {
		// Iterates over a copy of the values. Entry order is unspecified and values are written
		// without escaping.
		StringBuilder builder = new StringBuilder();
		Map<String, FieldValue> copy = new HashMap<String, FieldValue>(getValues());
		for (Map.Entry<String, FieldValue> entry : copy.entrySet()) {
			FieldValue fieldValue = entry.getValue();
			String name = entry.getKey();
			if(!includeStandardSubstitutions && isStandardSubstitution(name)) continue;
			builder.append(name).append("=").append(fieldValue.getValue()).append("\n");
		}
		return builder.toString();
	}

	public String toJSON() {

		// include the blueprint page id
		Map<String, FieldValue> copy = new HashMap<String, FieldValue>(getValues());
		if (getBlueprintPage() != null) {
			FieldValue fieldValue = new FieldValue(TEMPLATE_PAGE_ID_KEY,
					BlueprintFieldType.LONG, getBlueprintPage().getId());
			copy.put(TEMPLATE_PAGE_ID_KEY, fieldValue);
		}

		JSONArray jsonArray = new JSONArray();
		for (Map.Entry<String, FieldValue> entry : copy.entrySet()) {
			FieldValue fieldValue = entry.getValue();
			JSONObject object = new JSONObject();
			object.put("name", entry.getKey());
			// A missing type is written as "".
			object.put("type", fieldValue.getType() == null ? "" : fieldValue
					.getType().toString());
			object.put("value", fieldValue.getValue());
			jsonArray.add(object);
		}
		return JSONArray.toJSONString(jsonArray);
	}


	
	/**
	 * Replaces each data-template-field macro whose name parameter equals the key with the value's
	 * string form. Without a blueprint page, the text is returned unchanged.
	 */
	protected String updateDataTemplateFieldMacros(String templateString, String key, FieldValue value) {
		if (getBlueprintPage() == null) return templateString;
		try {
			List<MacroDefinition> macros = MacroParser.extractMacrosFromStorageFormat(getBlueprintPage(), templateString, "data-template-field", "name", key);
			for (MacroDefinition macro : macros) {
				templateString = MacroParser.replaceMacroInStorageFormat(getBlueprintPage(), templateString, macro, value.getStringValue());
			}
		} catch (Exception ex) {
			BravelixLog.logDebug("Unable parse macros from template page " + getBlueprintPage(), ex);
		}
		return templateString;
	}

} // class FieldSwapper
