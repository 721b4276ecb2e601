// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.util.i18n;

import java.util.ResourceBundle;

public interface I18NBean {

	ResourceBundle getResourceBundle();

	String getText(String key, Object[] args);
}
