// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.pages.templates;

public interface PageTemplateManager {

	/** Saves the template; the original template is its former state, null for a new template. */
	void savePageTemplate(PageTemplate template, PageTemplate originalTemplate);
}
