/*
 * Action that checks the license, carries a posted data string and exposes default labels, page
 * title and parent page read from the first data-template-defaults macro on the template page. The
 * macro is parsed on first use and kept in a field, so later getDefault calls reuse it. A missing
 * macro or a parse error leaves an empty MacroDefinition in its place, so the getters never read
 * from null.
 */
package com.bravelix.blueprintmaker.actions;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.bravelix.core.confluence.MacroParser;
import com.bravelix.core.log.BravelixLog;

/**
 * This class is used to create an instance of a Data Template page
 */
@SuppressWarnings("serial")
public class CreatePageAction extends BlueprintMakerActionSupport {

	protected String data;

	/** Parse the default values for fields from the Data Template. */
	protected MacroDefinition blueprintMakerDefaultsMacro;

	public String create() throws Exception {
		checkLicense();
		if (!isLicensed()) return SUCCESS;
		return SUCCESS;
	}

	@Override
	public String execute() throws Exception {
		checkLicense();
		return SUCCESS;
	}

	public String getData() {
		return data;
	}

	/**
	 * Lazily parses and caches the defaults macro. The empty definition stored on XhtmlException
	 * is cached too, so a failing page is parsed and logged once per action instance.
	 */
	protected MacroDefinition getBlueprintMakerDefaultsMacro() {
		try {
			if (blueprintMakerDefaultsMacro == null) {
				blueprintMakerDefaultsMacro = MacroParser.firstMacro(
						getTemplateConfluencePage(), "data-template-defaults");
				// A null result, meaning no defaults macro on the page, becomes an empty
				// definition.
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

	/**
	 * Reads the "labels" parameter of the cached defaults macro, as the next two getters do for
	 * "page-title" and "parent-page".
	 */
	public String getDefaultLabels() {
		return MacroParser.getStringParameter(
				getBlueprintMakerDefaultsMacro(), "labels");
	}

	public String getDefaultPageTitle() {
		return MacroParser.getStringParameter(
				getBlueprintMakerDefaultsMacro(), "page-title");
	}

	public String getDefaultParentPage() {
		return MacroParser.getStringParameter(
				getBlueprintMakerDefaultsMacro(), "parent-page");
	}

	public void setData(String data) {
		this.data = data;
	}

}
