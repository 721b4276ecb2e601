// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ContentEntityObject;

import java.util.List;

import javax.xml.stream.XMLStreamException;

public interface XhtmlContent {

	String convertMacroDefinitionToStorage(MacroDefinition macroDefinition, ConversionContext context)
			throws XhtmlException;

	String convertStorageToView(String storageFragment, ConversionContext context)
			throws XMLStreamException, XhtmlException;

	/** The content with its body in storage format (wiki markup bodies converted). */
	ContentEntityObject convertWikiBodyToStorage(ContentEntityObject content);

	String convertWikiToStorage(String wikiMarkup, ConversionContext context,
			List<RuntimeException> migrationExceptions);

	String replaceMacroDefinitionsWithString(String storageFragment, ConversionContext context,
			MacroDefinitionReplacer replacer) throws XhtmlException;

	String updateMacroDefinitions(String storageFragment, ConversionContext context,
			MacroDefinitionUpdater updater) throws XhtmlException;
}
