package com.bravelix.blueprintmaker.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.bravelix.blueprintmaker.model.PageFromBlueprint;
import com.bravelix.core.macros.BravelixNoBodyMacro;

import java.util.Map;

public class ShowBlueprintFieldsMacro extends BravelixNoBodyMacro {
	public static final String TEMPLATE_NAME = "blueprint-maker/templates/show-blueprint-fields.vm";

	@Override
	public synchronized String execute(Map parameters, String body,
			ConversionContext conversionContext) throws MacroExecutionException {
		super.execute(parameters, body, conversionContext);
		if (PageFromBlueprint.isFromTemplate(getPage())) {
			PageFromBlueprint pageFromBlueprint = PageFromBlueprint
					.get(getPage().getId());
			velocityContextAdd("rawData", pageFromBlueprint.getJsonDataString());
			velocityContextAdd("templatePage",
					pageFromBlueprint.getBlueprintPage());
			velocityContextAdd("fields", pageFromBlueprint.getValues());
		}
		return renderTemplate(TEMPLATE_NAME);
	}

}
