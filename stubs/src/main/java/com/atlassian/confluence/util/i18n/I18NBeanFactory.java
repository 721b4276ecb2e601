// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.util.i18n;

import java.util.Locale;

public interface I18NBeanFactory {

	I18NBean getI18NBean(Locale locale);
}
