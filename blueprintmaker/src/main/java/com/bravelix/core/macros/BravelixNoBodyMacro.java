package com.bravelix.core.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;

import java.util.Map;

/**
 * Base of the macros that take no body. It keeps the macro context of the
 * last execution, for the subclasses that render through the macro itself.
 */
public abstract class BravelixNoBodyMacro extends BravelixBaseMacro {

	protected BravelixMacroContext macroContext;

	@Override
	public String execute(Map aParameters, String aBody, ConversionContext aConversionContext)
			throws MacroExecutionException {
		// Each execute replaces the context. Before the first one it is null, and the helpers
		// below throw.
		macroContext = new BravelixMacroContext(aParameters, aBody, aConversionContext);
		return "";
	}

	@Override
	public BodyType getBodyType() {
		return BodyType.NONE;
	}

	@Override
	public boolean hasBody() {
		return false;
	}

	public AbstractPage getPage() {
		return macroContext.getPage();
	}

	public void velocityContextAdd(String key, Object value) {
		macroContext.velocityContextAdd(key, value);
	}

	public String renderTemplate(String templatePath) {
		return renderTemplate(templatePath, macroContext);
	}
}
