// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;

public interface ConversionContext {

	ContentEntityObject getEntity();

	String getOutputType();

	PageContext getPageContext();

	Object getProperty(String name);

	String getPropertyAsString(String name);
}
