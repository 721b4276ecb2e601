/*
 * Shows and clears the blueprint field values saved on the current page, for Confluence
 * administrators only as enforced in validate. execute renders the view, getFieldValues reads the
 * saved values and clear removes them.
 */
package com.bravelix.blueprintmaker.actions;

import com.atlassian.struts.httpmethod.HttpMethod;
import com.atlassian.struts.httpmethod.PermittedMethods;
import com.bravelix.blueprintmaker.model.FieldSwapper;
import com.bravelix.blueprintmaker.model.FieldValue;
import com.bravelix.blueprintmaker.model.PageFields;
import com.bravelix.core.confluence.Confluence;

import java.util.Map;

import org.json.simple.parser.ParseException;

public class PageFieldsAction extends BlueprintMakerActionSupport
{
	// Methods
	
	@Override
	@PermittedMethods( { HttpMethod.GET })
	public String execute() throws Exception {
		return "success";
	}

	@PermittedMethods( { HttpMethod.POST })
	public String clear() throws Exception {
		// Saving null under the page data key is how the stored values are cleared.
		Confluence.saveTextData("com.bravelix.blueprintmaker.page.data", null, getPage());
		return "success";
	}

	public Map<String, FieldValue> getFieldValues() throws ParseException {
		FieldSwapper swapper = PageFields.savedFieldsForPage(getPage());
		// Returns null, not an empty map, when the page has no saved fields.
		return swapper == null
				? null
				: swapper.getValues();
	}
	
	@Override
	public void validate() {
		super.validate();

		if (! Confluence.isConfluenceAdministrator())
		{
			addActionError(getText("com.bravelix.blueprintmaker.insufficient.permissions"));
		}
	}
}
