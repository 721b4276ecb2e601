/*
 * Renders, through a Velocity template, an inline button for creating a page from the blueprint
 * named by the blueprint parameter. The name is resolved through BlueprintDefinitions. The macro
 * fails when a named blueprint does not exist or is not visible in the current space. An
 * unreadable blueprint page only sets a flag for the template. The template also receives a unique
 * element id and the button text.
 */
package com.bravelix.blueprintmaker.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.bravelix.blueprintmaker.model.BlueprintDefinitions;
import com.bravelix.blueprintmaker.model.PageBlueprint;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.macros.BravelixMacroContext;
import com.bravelix.core.macros.BravelixNoBodyMacro;
import com.bravelix.core.util.BravelixString;

import java.util.Map;

public class CreatePageFromBlueprintMacro extends BravelixNoBodyMacro {

	public static final String TEMPLATE_NAME = "blueprint-maker/templates/macros/create-page-from-blueprint.vm";
	protected static final String BLUEPRINT_PARAM = "blueprint";
	protected static final String TEXT_PARAM = "text";
	protected static final String MISSING_VIEW_PERMISSIONS = "missingPageViewPermissions";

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
		String blueprintName = macroContext.stringValue(BLUEPRINT_PARAM);
		PageBlueprint pageBlueprint =
			BlueprintDefinitions.getPageBlueprint(blueprintName);
		// Only a non-empty name that matches nothing is an error; with no name set and no match,
		// rendering continues and the blueprint checks below are skipped.
		if (BravelixString.isSet(blueprintName) && (pageBlueprint == null)) {
			throw new MacroExecutionException(
				"Page blueprint not found: " + blueprintName);
		}
		// Fail if the blueprint is not visible in this space.
		if (pageBlueprint != null
			&& !pageBlueprint.isVisibleInSpace(macroContext.getSpace())) {
			throw new MacroExecutionException(
				"Page blueprint not visible in this space: " + blueprintName);
		}
		// Lack of read access to the blueprint's page does not fail the macro; the template
		// receives missingPageViewPermissions as true instead.
		if ((pageBlueprint != null)
			&& (!Confluence.canRead(pageBlueprint.getConfluencePage()))) {
			macroContext.velocityContextAdd(MISSING_VIEW_PERMISSIONS, true);
		}
		macroContext.velocityContextAdd("uniqueId",
			localSafeId("create-page-from-blueprint-button-"));
		// When no text parameter is given, the fixed string below is passed to the template as the
		// button text.
		macroContext.velocityContextAdd(TEXT_PARAM, macroContext.stringValue(
			TEXT_PARAM,
			"com.bravelix.blueprintmaker.create.page"));
		return renderTemplate(TEMPLATE_NAME, macroContext);
	}

	@Override
	public Macro.OutputType getOutputType() {
		return Macro.OutputType.INLINE;
	}

}
