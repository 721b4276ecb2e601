/*
 * Action that recreates a page made from a Data Template. recreate() converts the page id to a
 * long and hands it to PageFields.savedFieldsForPage, then sets the result to the page URL. Any
 * exception there becomes an action error and the ERROR result. It also holds posted data, a map
 * of previous values and the same lazily cached defaults macro as page creation, here taken from
 * the template page's Confluence page.
 */
package com.bravelix.blueprintmaker.actions;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.bravelix.blueprintmaker.model.PageFields;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.confluence.MacroParser;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixNumber;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to recreate an instance of a Data Template page
 */
@SuppressWarnings("serial")
public class RecreatePageAction extends BlueprintMakerActionSupport {

	protected String data;

	/** Parse the default values for fields from the Data Template. */
	protected MacroDefinition blueprintMakerDefaultsMacro;

	/**
	 * Starts as an empty map for each action instance.
	 */
	protected Map<String, Object> previousValues = new HashMap<String, Object>();

	public String recreate() throws Exception {
		try {
			// Exceptions from the id conversion or the field lookup are caught below, so the
			// action reports an error rather than throwing.
			PageFields.savedFieldsForPage(BravelixNumber
					.longValue(getPageId()));
			// The result is the URL of the current page, looked up by its id string.
			setResult(Confluence.getPageURL(getPage().getIdAsString()));
			return SUCCESS;
		} catch (Exception ex) {
			addActionError(ex.getMessage());
			return ERROR;
		}
	}

	@Override
	public String execute() throws Exception {
		if (PageFields.isFromTemplate(getPage())) {

		}
		return SUCCESS;
	}

	public String getData() {
		return data;
	}

	/**
	 * Caches like the creating action, but finds the template through getTemplatePage(). A parse
	 * failure caches an empty definition, so no retry follows.
	 */
	protected MacroDefinition getBlueprintMakerDefaultsMacro() {
		try {
			if (blueprintMakerDefaultsMacro == null) {
				blueprintMakerDefaultsMacro = MacroParser.firstMacro(
						getTemplatePage().getConfluencePage(),
						"data-template-defaults");
				if (blueprintMakerDefaultsMacro == null) {
					blueprintMakerDefaultsMacro = new MacroDefinition();
				}
			}
		} catch (XhtmlException ex) {
			blueprintMakerDefaultsMacro = new MacroDefinition();
			BravelixLog.logError("Unable to parse data template defaults "
					+ "macro from " + getPage(), ex);
		}
		return blueprintMakerDefaultsMacro;
	}

}
