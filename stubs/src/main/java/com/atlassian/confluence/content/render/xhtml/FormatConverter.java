// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.renderer.RenderContext;

public interface FormatConverter {

	String convertToStorageFormat(String editorFormat, RenderContext renderContext) throws XhtmlException;
}
