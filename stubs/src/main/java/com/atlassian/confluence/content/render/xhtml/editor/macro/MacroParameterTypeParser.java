// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.content.render.xhtml.editor.macro;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

import java.util.Map;

public interface MacroParameterTypeParser {

	Map<String, Object> parseMacroParameters(String macroName, Map<String, String> parameters,
			ConversionContext context);

	/** Called by the plug-in through reflection (getDeclaredMethod on the implementing class). */
	Object parseMacroParameter(String macroName, String parameterName, String value,
			Map<String, Object> parameters, ConversionContext context);
}
