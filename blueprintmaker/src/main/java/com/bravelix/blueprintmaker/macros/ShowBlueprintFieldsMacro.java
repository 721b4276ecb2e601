/*
 * Renders the show-blueprint-fields Velocity template for the current page. When the page has
 * saved fields, it first adds the page's raw stored data, the blueprint template page the fields
 * came from and the saved field values.
 */
package com.bravelix.blueprintmaker.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.bravelix.blueprintmaker.model.BlueprintPage;
import com.bravelix.blueprintmaker.model.FieldSwapper;
import com.bravelix.blueprintmaker.model.PageFields;
import com.bravelix.core.macros.BravelixNoBodyMacro;

import java.util.Map;

import org.json.simple.parser.ParseException;

public class ShowBlueprintFieldsMacro extends BravelixNoBodyMacro {
	public static final String TEMPLATE_NAME = "blueprint-maker/templates/show-blueprint-fields.vm";

	@Override
	public synchronized String execute(Map parameters, String body,
			ConversionContext conversionContext) throws MacroExecutionException {
		super.execute(parameters, body, conversionContext);
		FieldSwapper fieldSwapper;
		try {
			fieldSwapper = PageFields.savedFieldsForPage(getPage());
		} catch (ParseException ex) {
			throw new MacroExecutionException("Failed to parse field values for: " + getPage(), ex);
		}
		// With no saved fields, none of the three context values are added and the template
		// renders without them. A parse failure instead stops rendering with a
		// MacroExecutionException.
		if (fieldSwapper != null) {
			velocityContextAdd("rawData", PageFields.readRawData(getPage()));
			velocityContextAdd("templatePage",
					BlueprintPage.get(fieldSwapper.getSavedTemplateId()));
			velocityContextAdd("fields", fieldSwapper.getValues());
		}
		return renderTemplate(TEMPLATE_NAME);
	}

}
