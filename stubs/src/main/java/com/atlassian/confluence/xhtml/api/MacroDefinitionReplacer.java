// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;

public interface MacroDefinitionReplacer {

	String replace(MacroDefinition macroDefinition) throws XhtmlException;
}
