/*
 * Renders a blueprint page's body inside the current page, filling [[key]] placeholders with
 * properties read from the macro body. A missing or unreadable blueprint page fails with one
 * message. The substituted body is rendered and then wrapped by a Velocity template that also
 * receives the properties as JSON.
 */
package com.bravelix.blueprintmaker.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.renderer.v2.RenderMode;
import com.bravelix.blueprintmaker.model.BlueprintDefinitions;
import com.bravelix.blueprintmaker.model.PageBlueprint;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.macros.BravelixBaseMacro;
import com.bravelix.core.macros.BravelixMacroContext;
import com.bravelix.core.util.BravelixProperties;
import com.bravelix.core.util.BravelixString;

import java.util.Map;

public class LiveBlueprintMacro extends BravelixBaseMacro {

	public static final String TEMPLATE_NAME =
		"blueprint-maker/templates/macros/live-blueprint.vm";
	public static final String BLUEPRINT_NAME_PARAM = "blueprint-name";
	public static final String PAGE_PARAM = "page";
	public static final String RENDER_IN_BLUEPRINT_CONTEXT_PARAM =
		"render-in-blueprint-context";
	public static final String BLUEPRINT_PAGE = "blueprint-page";
	public static final String BLUEPRINT_PROPERTIES = "blueprint-properties";

	/**
	 * @see BravelixBaseMacro#execute(Map, String, ConversionContext)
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

		// get blueprint page
		PageBlueprint pageBlueprint =
			BlueprintDefinitions.getPageBlueprint(macroContext
				.stringValue(LiveBlueprintMacro.BLUEPRINT_NAME_PARAM));
		// A blueprint found by blueprint-name wins; the page parameter is consulted only when that
		// lookup returns null.
		AbstractPage blueprintPage =
			(pageBlueprint == null) ? macroContext.pageFromValue(
				PAGE_PARAM,
				null) : pageBlueprint.getConfluencePage();
		macroContext.velocityContextAdd(BLUEPRINT_PAGE, blueprintPage);
		if (blueprintPage == null) {
			throw new MacroExecutionException("Blueprint page not found.");
		}
		// Uses the same message as a missing page, so a viewer without read access cannot tell the
		// two cases apart.
		if (!Confluence.canRead(blueprintPage)) {
			throw new MacroExecutionException("Blueprint page not found.");
		}

		// get page to use for rendering body
		boolean renderInContext =
			macroContext.booleanValue(LiveBlueprintMacro.RENDER_IN_BLUEPRINT_CONTEXT_PARAM);

		String blueprintBody = Confluence.getBodyAsString(blueprintPage);
		BravelixProperties properties = BravelixString.getProperties(body);
		macroContext.velocityContextAdd(BLUEPRINT_PROPERTIES, properties
			.toJSON());
		// Each key is replaced literally wherever it appears, e.g. property name=Alice turns every
		// [[name]] into Alice; placeholders with no matching property stay in the text.
		for (Object property : properties.keySet()) {
			String key = (String) property;
			String value = properties.getProperty(key);
			blueprintBody =
				blueprintBody.replace("[[" + key + "]]", value);
		}
		// When render-in-blueprint-context is set, the body is rendered with the blueprint page as
		// its context instead of the page holding the macro.
		AbstractPage renderContext =
			renderInContext ? blueprintPage : macroContext.getPage();
		macroContext.velocityContextAdd("body", Confluence.render(
			blueprintBody,
			renderContext));

		return renderTemplate(TEMPLATE_NAME, macroContext);
	}

	/**
	 * No rendering and a plain-text body type keep the macro body raw, so getProperties parses the
	 * text as entered.
	 */
	@Override
	public RenderMode getBodyRenderMode() {
		return RenderMode.NO_RENDER;
	}

	@Override
	public Macro.BodyType getBodyType() {
		return Macro.BodyType.PLAIN_TEXT;
	}

}
