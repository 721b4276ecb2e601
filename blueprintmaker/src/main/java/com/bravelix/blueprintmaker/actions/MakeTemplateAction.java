/*
 * Marks a page as a blueprint template, or removes that mark, through POST for the page given by
 * templatePageId; validate first requires edit permission on that page.
 */
package com.bravelix.blueprintmaker.actions;

import com.atlassian.struts.httpmethod.HttpMethod;
import com.atlassian.struts.httpmethod.PermittedMethods;
import com.bravelix.blueprintmaker.model.BlueprintPage;
import com.bravelix.core.confluence.Confluence;

public class MakeTemplateAction extends BlueprintMakerActionSupport {
	@Override
	@PermittedMethods( { HttpMethod.POST })
	public String execute() throws Exception {
		// The template page id must resolve to a page, because the result is used without a null
		// check.
		BlueprintPage template = BlueprintPage.get(getTemplatePageId());
		template.makeTemplate();
		return "success";
	}

	@PermittedMethods( { HttpMethod.POST })
	public String unmakeTemplate() throws Exception {
		BlueprintPage template = BlueprintPage.get(getTemplatePageId());
		template.unmakeTemplate();
		return "success";
	}

	@Override
	public void validate() {
		super.validate();

		if (! Confluence.canEdit(getTemplateConfluencePage())) {
			addActionError(getText("com.bravelix.blueprintmaker.maketemplate.no.edit.permission"));
		}
	}
}
