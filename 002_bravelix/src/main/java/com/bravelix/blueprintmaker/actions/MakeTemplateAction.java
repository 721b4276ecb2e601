package com.bravelix.blueprintmaker.actions;

import com.atlassian.struts.httpmethod.HttpMethod;
import com.atlassian.struts.httpmethod.PermittedMethods;
import com.bravelix.blueprintmaker.model.BlueprintPage;

public class MakeTemplateAction extends BlueprintMakerActionSupport {
	@Override
	@PermittedMethods( { HttpMethod.GET })
	public String execute() throws Exception {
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
}
