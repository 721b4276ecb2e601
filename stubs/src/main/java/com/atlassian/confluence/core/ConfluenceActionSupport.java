// Stand-in for Confluence: no part of the plug-in.
// The base of Confluence's actions, on Struts 2's ActionSupport; its texts come from Confluence's i18n.
package com.atlassian.confluence.core;

import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.spring.container.ContainerManager;
import com.opensymphony.xwork2.ActionSupport;

import java.util.Locale;

public class ConfluenceActionSupport extends ActionSupport {

	@Override
	public String getText(String key) {
		return ((I18NBeanFactory) ContainerManager.getComponent("i18NBeanFactory"))
				.getI18NBean(Locale.ENGLISH).getText(key, null);
	}
}
