/*
 * Renders a template listing the saved blueprint field data of the current page. The raw stored
 * data and the parsed field values are added only for a page created from a template; other pages
 * render the template without them.
 */
package com.bravelix.blueprintmaker.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.bravelix.blueprintmaker.model.PageFields;
import com.bravelix.core.macros.BravelixMacroContext;
import com.bravelix.core.macros.BravelixNoBodyMacro;

import java.util.Map;

import org.json.simple.parser.ParseException;

public class ListBlueprintFieldsMacro extends BravelixNoBodyMacro {

	public static final String TEMPLATE_NAME =
		"blueprint-maker/templates/list-blueprint-fields.vm";

	/**
	 * @see BravelixNoBodyMacro#execute(Map, String, ConversionContext)
	 */
	public String execute(
		Map parameters,
		String body,
		ConversionContext conversionContext)
		throws MacroExecutionException {
		super.execute(parameters, body, conversionContext);
		BravelixMacroContext macroContext = new BravelixMacroContext(parameters,
			body,
			conversionContext);

		if (PageFields.isFromTemplate(macroContext.getPage())) {
			macroContext.velocityContextAdd("rawData",
				PageFields.readRawData(macroContext.getPage()));

			try {
				macroContext.velocityContextAdd(
					"fieldValues",
					PageFields.savedFieldsForPage(
						macroContext.getPage()).getValues());
			} catch (ParseException ex) {
				// A parse failure stops rendering, and the message carries the page's raw data so
				// the malformed content shows in the error.
				throw new MacroExecutionException(
					"Failed to parse field values for: " +
						macroContext.getPage() + "\n" +
						PageFields.readRawData(macroContext.getPage()), ex);
			}
		}

		return renderTemplate(TEMPLATE_NAME, macroContext);
	}

}
