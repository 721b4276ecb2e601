package com.bravelix.blueprintmaker.actions;

import com.bravelix.blueprintmaker.model.BlueprintPage;

public class MakeTemplateAction extends BlueprintMakerActionSupport {
	@Override
	public String execute() throws Exception {
		BlueprintPage template = BlueprintPage.get(getTemplatePageId());
		template.makeTemplate();
		return SUCCESS;
	}

	public String unmakeTemplate() throws Exception {
		BlueprintPage template = BlueprintPage.get(getTemplatePageId());
		template.unmakeTemplate();
		return SUCCESS;
	}
}
