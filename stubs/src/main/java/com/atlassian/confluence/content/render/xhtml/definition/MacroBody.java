// Stand-in for Confluence: no part of the plug-in. The body of a macro definition.
package com.atlassian.confluence.content.render.xhtml.definition;

public abstract class MacroBody {

	private final String bodyText;

	protected MacroBody(String bodyText) {
		this.bodyText = bodyText;
	}

	public String getBodyText() {
		return bodyText;
	}
}
