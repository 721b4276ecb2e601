// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.xhtml.api;

public interface MacroDefinitionUpdater {

	MacroDefinition update(MacroDefinition macroDefinition);
}
