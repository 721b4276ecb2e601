// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.content.render.xhtml;

public interface Renderer {

	String render(String xhtml, ConversionContext context);
}
