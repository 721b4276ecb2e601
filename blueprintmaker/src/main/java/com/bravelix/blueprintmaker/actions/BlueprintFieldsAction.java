/*
 * Serves a GET view of one blueprint's fields, chosen by a load context such as "page:name" or
 * "space:name". The setter splits that context into a space-or-page flag and a bare blueprint
 * name. The getters then look the name up in BlueprintDefinitions and, for spaces, merge values
 * already saved on the current space and page. Struts must call setLoadContext before the getters
 * run, since every lookup reads the stored name.
 */
package com.bravelix.blueprintmaker.actions;

import com.atlassian.struts.httpmethod.HttpMethod;
import com.atlassian.struts.httpmethod.PermittedMethods;
import com.bravelix.blueprintmaker.model.BlueprintDefinitions;
import com.bravelix.blueprintmaker.model.BlueprintField;
import com.bravelix.blueprintmaker.model.FieldValue;
import com.bravelix.blueprintmaker.model.PageBlueprint;
import com.bravelix.blueprintmaker.model.PageFields;
import com.bravelix.blueprintmaker.model.SpaceBlueprint;
import com.bravelix.blueprintmaker.model.SpaceFields;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixOrderedMap;

import java.util.HashMap;
import java.util.Map;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class BlueprintFieldsAction extends BlueprintMakerActionSupport {
	public static final String SPACE_BLUEPRINT_PREFIX = "space:";
	public static final String PAGE_BLUEPRINT_PREFIX = "page:";

	// Parameters

	protected String loadContext;
	protected boolean usingSpaceBlueprint;

	// Methods

	@Override
	@PermittedMethods( { HttpMethod.GET })
	public String execute() throws Exception {
		return "success";
	}

	public String getLoadContext() {
		return loadContext;
	}

	public PageBlueprint getPageBlueprint() {
		return BlueprintDefinitions.getPageBlueprint(getLoadContext());
	}

	public BravelixOrderedMap<String, BlueprintField> getPageBlueprintFields() {
		PageBlueprint pageBlueprint = getPageBlueprint();
		// A missing page blueprint gives an empty map so the view can iterate without a null
		// check; the space variant below returns null instead.
		return pageBlueprint == null
				? new BravelixOrderedMap<String, BlueprintField>()
				: pageBlueprint.getAllBlueprintFields();
	}

	public SpaceBlueprint getSpaceBlueprint() {
		return BlueprintDefinitions.getSpaceBlueprint(getLoadContext());
	}

	public Map<String, FieldValue> getSpaceBlueprintFieldValues() {
		Map<String, FieldValue> values = new HashMap<String, FieldValue>();
		try {
			// Space values are added first and page values second, so a page value replaces a
			// space value stored under the same key.
			if (SpaceFields.isFromTemplate(getSpaceKey())) {
				values.putAll(SpaceFields.savedFieldsForSpace(getSpaceKey()).getValues());
			}
			if (PageFields.isFromTemplate(getPage())) {
				values.putAll(PageFields.savedFieldsForPage(getPage()).getValues());
			}
		}
		catch (Exception ex) {
			// Any failure while reading saved values is only logged at debug level, and whatever
			// was merged before the failure is still returned.
			BravelixLog.logDebug("Unable to read saved blueprint field values for space created from blueprint: " + getSpace(), ex);
		}
		return values;
	}

	public BravelixOrderedMap<String, BlueprintField> getSpaceBlueprintFields() {
		SpaceBlueprint spaceBlueprint = getSpaceBlueprint();
		return spaceBlueprint == null
				? null
				: spaceBlueprint.getAllBlueprintFields();
	}

	public boolean isUsingSpaceBlueprint() {
		return usingSpaceBlueprint;
	}

	@StrutsParameter
	public void setLoadContext(String loadContext) {
		// Example: "myType" has no colon, so it becomes "space:myType", the flag is set true and
		// the stored name is "myType"; "page:myType" sets the flag false.
		if (loadContext.indexOf(":") == -1) {
			// If page blueprint, must set as "page:blueprintType" instead of
			// "blueprintType"
			loadContext = SPACE_BLUEPRINT_PREFIX + loadContext;
		}
		setUsingSpaceBlueprint(loadContext.startsWith(SPACE_BLUEPRINT_PREFIX));
		// Only the text after the first colon is kept, so "page:a:b" stores the name "a:b".
		this.loadContext = loadContext
				.substring(loadContext.indexOf(":") + 1);
	}

	@StrutsParameter
	public void setUsingSpaceBlueprint(boolean usingSpaceBlueprint) {
		this.usingSpaceBlueprint = usingSpaceBlueprint;
	}
}
