// Stand-in for Confluence: no part of the plug-in. Holds a render context and properties.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;

import java.util.HashMap;
import java.util.Map;

public class DefaultConversionContext implements ConversionContext {

	private final PageContext pageContext;
	private final Map<String, Object> properties = new HashMap<>();

	public DefaultConversionContext(PageContext pageContext) {
		this.pageContext = pageContext;
	}

	public ContentEntityObject getEntity() {
		return pageContext == null ? null : pageContext.getEntity();
	}

	public String getOutputType() {
		return pageContext == null ? null : pageContext.getOutputType();
	}

	public PageContext getPageContext() {
		return pageContext;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public String getPropertyAsString(String name) {
		Object value = properties.get(name);
		return value == null ? null : value.toString();
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}
}
