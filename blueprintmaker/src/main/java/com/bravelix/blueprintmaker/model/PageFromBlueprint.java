/*
 * Builds or updates a Confluence page from a blueprint template page, using a JSON string that
 * holds a values array of name/value objects, the template page id, the parent page title, the
 * page title and the labels. Instances come from that JSON, from an existing page whose JSON is
 * stored under PAGE_DATA_KEY, or from a template page and a value map. applyData fills the
 * template's placeholders and field macros from the values plus built-in keys. saveTemplateToPage
 * writes the rendered body, then stores the JSON and the labels, looking up the page, blueprint,
 * space key and title lazily and caching them.
 */
package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.json.parser.JSONArray;
import com.atlassian.confluence.json.parser.JSONException;
import com.atlassian.confluence.json.parser.JSONObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.confluence.MacroParser;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageFromBlueprint {
	/**
	 * Key under which the page's JSON data string is kept as raw data on the page; readRawData and
	 * saveRawData both use it.
	 */
	public static final String PAGE_DATA_KEY = "com.bravelix.blueprintmaker.page.data";

	public static final String TEMPLATE_PAGE_ID_KEY = "templatePageId";
	public static final String PARENT_PAGE_TITLE_KEY = "parentPageTitle";
	public static final String PAGE_TITLE_KEY = "pageTitle";
	public static final String VALUES_KEY = "values";
	public static final String LABELS_KEY = "labels";
	public static final String NAME_KEY = "name";
	public static final String TYPE_KEY = "type";
	public static final String VALUE_KEY = "value";

	protected String jsonDataString;
	protected long parentPageId;
	protected String pageTitle;
	protected String spaceKey;

	protected long pageId;
	protected long templatePageId;
	protected Map<String, Object> values;
	protected List<String> labels;
	protected AbstractPage confluencePage;
	protected BlueprintPage blueprintPage;

	protected PageFromBlueprint() {

	}

	public static PageFromBlueprint get(String jsonString) {
		PageFromBlueprint pageFromBlueprint = new PageFromBlueprint();
		pageFromBlueprint.setJsonDataString(jsonString);
		return pageFromBlueprint;
	}

	/**
	 * pageId is set before reading so that readRawData loads the right page; when that page holds
	 * no stored data, the JSON string, values and template id stay unset.
	 */
	public static PageFromBlueprint get(long pageId) {
		PageFromBlueprint pageFromBlueprint = new PageFromBlueprint();
		pageFromBlueprint.setPageId(pageId);
		String rawData = pageFromBlueprint.readRawData();
		if (BravelixString.isSet(rawData)) {
			pageFromBlueprint.setJsonDataString(rawData);
		}
		return pageFromBlueprint;
	}

	public static PageFromBlueprint get(AbstractPage abstractPage,
	 Map<String, Object> values) {
		PageFromBlueprint pageFromBlueprint = new PageFromBlueprint();
		pageFromBlueprint.setTemplatePageId(abstractPage.getId());
		pageFromBlueprint.setValues(values);
		return pageFromBlueprint;
	}

	/**
	 * True when the page has non-empty JSON stored under PAGE_DATA_KEY.
	 */
	public static boolean isFromTemplate(AbstractPage abstractPage) {
		return BravelixString.isSet(PageFromBlueprint.get(abstractPage.getId()).readRawData());
	}

	public String applyData(String templateString) {
		return PageFromBlueprint.applyData(templateString, this.getConfluencePage(), 
				getSubstitutionMap());
	}

	/**
	 * Removes every data-template-defaults macro first, then for each entry replaces its text
	 * placeholders and its data-template-field macros (matched by name) with the entry's value.
	 * Macro failures are logged and skipped, so text substitution still runs; with a null page
	 * only the text placeholders are replaced.
	 */
	public static String applyData(String templateString, AbstractPage page, Map<String, Object> data) {
		try {
			if (page != null) {
				List<MacroDefinition> macros = MacroParser.extractMacrosFromStorageFormat(
						page, templateString, "data-template-defaults");
				for (MacroDefinition macro : macros) {
					templateString = MacroParser.replaceMacroInStorageFormat(page,
							templateString, macro, "");
				}
			}
		} catch (Exception ex) {
			BravelixLog.logError("Unable parse macros from template page " + page, ex);
		}
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			// A null value becomes the empty string, so its placeholders are cleared rather than
			// left in place.
			String value = entry.getValue() != null ? entry.getValue().toString() : "";
			// Matches [[ followed by the key and any text up to the nearest ]] on the same line.
			// For example, with key Name and value Ann, [[Name|default]] becomes Ann;
			// quoteReplacement keeps $ and backslashes in values literal.
			templateString = templateString.replaceAll("\\[\\["+Pattern.quote(entry.getKey())+".*?\\]\\]", 
					Matcher.quoteReplacement(value));
			try {
				if (page != null) {
					List<MacroDefinition> macros = MacroParser.extractMacrosFromStorageFormat(
							page, templateString, "data-template-field", "name", entry.getKey().toString());
					for (MacroDefinition macro : macros) {
						templateString = MacroParser.replaceMacroInStorageFormat(page,
								templateString, macro, value);
					}
				}
			}
			catch (Exception ex) {
				BravelixLog.logError("Unable parse macros from template page " + page, ex);
			}
		}
		return templateString;
	}

	public String applyDataToBlueprint() {
		return this.applyData(this.getBlueprintPage()
				.getTemplateStorageFormat(), this.getConfluencePage(), getSubstitutionMap());
	}

	/**
	 * Loaded once by pageId and then cached; setPageId does not clear the cache, so a new id only
	 * takes effect while nothing has been cached yet.
	 */
	public AbstractPage getConfluencePage() {
		if (confluencePage == null) {
			confluencePage = Confluence.getPageOrBlogPost(getPageId());
		}
		return confluencePage;
	}

	public String getJsonDataString() {
		return jsonDataString;
	}

	public List<String> getLabels() {
		return labels;
	}

	public long getPageId() {
		return pageId;
	}

	/**
	 * Falls back to rendering the blueprint's title template when no title was set from the JSON.
	 */
	public String getPageTitle() {
		if (pageTitle == null) {
			pageTitle = this.applyData(this.getBlueprintPage().getTemplateTitle());
		}
		return pageTitle;
	}

	public Page getParentPage() {
		return ((com.atlassian.confluence.pages.Page) Confluence.getPageOrBlogPost(getParentPageId()));
	}

	public long getParentPageId() {
		return parentPageId;
	}

	public Space getSpace() {
		return Confluence.getSpace(getSpaceKey());
	}

	/**
	 * Tries the page's own space first, then the parent's. The key is cached once found, so it
	 * should first be read only after parentPageId is set.
	 */
	public String getSpaceKey() {
		if (spaceKey == null) {
			spaceKey = Confluence.getSpaceKey(getConfluencePage());
		}

		if (spaceKey == null) {
			spaceKey = Confluence.getSpaceKey(getParentPage());
		}

		return spaceKey;
	}

	/**
	 * Copies the field values and adds built-in keys such as SPACE KEY and CURRENT DATE, which
	 * override fields of the same name. PAGE TITLE reads the field directly because getPageTitle
	 * renders through this map and would recurse; before a title is set, that field is null and
	 * substitutes as empty.
	 */
	protected Map<String, Object> getSubstitutionMap() {
		Map<String, Object> map = new HashMap<String, Object>(getValues());
		map.put("SPACE KEY", getSpaceKey());
		map.put("SPACE NAME", Confluence.getSpaceName(getSpaceKey()));
		map.put("PAGE ID", getPageId());
		map.put("PARENT PAGE ID", getParentPageId());
		map.put("PAGE TITLE", pageTitle);
		map.put("CURRENT DATE", BravelixDate.formatSimpleDate((BravelixDate.getToday())));
		return map;
	}

	public BlueprintPage getBlueprintPage() {
		if (blueprintPage == null) {
			blueprintPage = BlueprintPage.get(getTemplatePageId());
		}
		return blueprintPage;
	}

	public long getTemplatePageId() {
		return templatePageId;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	protected String readRawData() {
		return Confluence.getRawData(PAGE_DATA_KEY, getConfluencePage());
	}

	protected void saveLabels() {
		for (String label : getLabels()) {
			if (!Confluence.hasLabel(getConfluencePage(), label)) {
				Confluence.addLabel(label, getConfluencePage());
			}
		}
	}

	protected void saveRawData() {
		Confluence.saveRawData(PAGE_DATA_KEY, getJsonDataString(),
				getConfluencePage());
	}

	/**
	 * Creates the page in the space under the parent when none exists; otherwise it renames the
	 * page if the rendered title changed and saves the new body with the version comment. After a
	 * create the page cache is still empty, so the later raw-data and label writes load the new
	 * page by its id.
	 */
	public void saveTemplateToPage(String versionComment,
			boolean notifyWatchers) throws Exception {
		if (getConfluencePage() == null) {
			Page page = Confluence.createPage(getSpace(), getPageTitle(),
					this.applyDataToBlueprint(), notifyWatchers,
					getParentPage());
			setPageId(page.getId());
		}
		else {
			// update
			String oldTitle = Confluence.getTitle(getConfluencePage());
			if (!oldTitle.equals(getPageTitle())) {
				Confluence.savePageTitle(getConfluencePage(), getPageTitle());
			}
			setPageId(getConfluencePage().getId());
			Confluence.savePage(getConfluencePage(), this.applyDataToBlueprint(),
					versionComment, notifyWatchers);
		}
		saveRawData();
		saveLabels();
	}

	/**
	 * The raw string is kept even if parsing fails. Values and parent id are set before the title
	 * and labels are rendered because applyData reads them through the substitution map. Any
	 * JSONException is logged and leaves the steps after it undone.
	 */
	public void setJsonDataString(String jsonDataString) {
		this.jsonDataString = jsonDataString;

		try {
			JSONObject json = new JSONObject(jsonDataString);
			setValues(json.getJSONArray(VALUES_KEY));
			setTemplatePageId(json.getLong(TEMPLATE_PAGE_ID_KEY));

			Page parent = Confluence.getPageFromSpaceKeyAndTitle(json
					.getString(PARENT_PAGE_TITLE_KEY));
			if (parent != null) {
				setParentPageId(parent.getId());
			}
			String title = json.getString(PAGE_TITLE_KEY);
			if (BravelixString.isSet(title)) {
				setPageTitle(this.applyData(title));
			}
			setLabelsFromString(this.applyData(json.getString(LABELS_KEY)));
		}
		catch (JSONException ex) {
			BravelixLog.logError("Unable to read JSON string for page template: "
					+ jsonDataString);
		}
	}

	/**
	 * Merges by field name: a previous entry is kept unless the new JSON has one with the same
	 * name, which replaces it. Other keys such as the template id come from the previous JSON,
	 * while the title and labels come from the new one. A JSON string must already have been set.
	 */
	public void updateJsonDataString(String jsonDataString) {
		try {
			Map<String, JSONObject> values = new HashMap<String, JSONObject>();
			JSONObject prevJSON = new JSONObject(getJsonDataString());
			JSONArray prevValues = prevJSON.getJSONArray(VALUES_KEY);
			for (int i = 0; i < prevValues.length(); i++) {
				JSONObject value = prevValues.getJSONObject(i);
				values.put(value.getString(NAME_KEY), value);
			}

			JSONObject newJSON = new JSONObject(jsonDataString);
			JSONArray newValues = newJSON.getJSONArray(VALUES_KEY);
			for (int i = 0; i < newValues.length(); i++) {
				JSONObject value = newValues.getJSONObject(i);
				values.put(value.getString(NAME_KEY), value);
			}
			
			JSONArray valuesArray = new JSONArray();
			// HashMap iteration order is unspecified, so the merged array need not keep either
			// input's order.
			for (String name : values.keySet()) {
				valuesArray.put(values.get(name));
			}
			
			setValues(valuesArray);
			prevJSON.put(VALUES_KEY, valuesArray);
			this.jsonDataString = prevJSON.toString();

			String title = newJSON.getString(PAGE_TITLE_KEY);
			if (BravelixString.isSet(title)) {
				setPageTitle(this.applyData(title));
			}
			setLabelsFromString(this.applyData(newJSON.getString(LABELS_KEY)));
		}
		catch (JSONException ex) {
			BravelixLog.logError("Unable to read JSON string for page template: "
					+ jsonDataString);
		}
	}

	public void setLabels(List<String> labels) {
		this.labels = labels;
	}

	public void setLabelsFromString(String labelString) {
		setLabels(BravelixString.split(labelString));
	}

	public void setPageId(long pageId) {
		this.pageId = pageId;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public void setParentPageId(long parentPageId) {
		this.parentPageId = parentPageId;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public void setTemplatePageId(long templatePageId) {
		this.templatePageId = templatePageId;
	}

	/**
	 * Maps each element's name to its value string, and a repeated name keeps the last value. On a
	 * JSONException the error is logged and the previous values stay in place.
	 */
	public void setValues(JSONArray json) {
		try {
			Map<String, Object> values = new HashMap<String, Object>();
			for (int i = 0; i < json.length(); i++) {
				JSONObject value = json.getJSONObject(i);
				values.put(value.getString(NAME_KEY), value.getString(VALUE_KEY));
			}
			setValues(values);
		}
		catch (JSONException ex) {
			BravelixLog.logError(
					"Unable to parse values from Create Page From Template form.",
					ex);
		}
	}

	public void setValues(Map<String, Object> values) {
		this.values = values;
	}
}
