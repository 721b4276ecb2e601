// Stand-in for Confluence: no part of the plug-in. Typed macro parameters: the stand-in keeps them as
// their string values.
package standin;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.editor.macro.MacroParameterTypeParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class StorageMacroParameterTypeParser implements MacroParameterTypeParser {

	public StorageMacroParameterTypeParser() {
	}

	public Map<String, Object> parseMacroParameters(String macroName, Map<String, String> parameters,
			ConversionContext context) {
		Map<String, Object> typed = new LinkedHashMap<>();
		if (parameters != null) {
			for (Map.Entry<String, String> parameter : parameters.entrySet()) {
				if (parameter.getValue() != null) {
					// Values stay strings; Confluence converts each to its declared parameter
					// type.
					typed.put(parameter.getKey(), parameter.getValue());
				}
			}
		}
		return typed;
	}

	/** Declared here: the plug-in finds it with getDeclaredMethod on this class. */
	public Object parseMacroParameter(String macroName, String parameterName, String value,
			Map<String, Object> parameters, ConversionContext context) {
		return value;
	}
}
