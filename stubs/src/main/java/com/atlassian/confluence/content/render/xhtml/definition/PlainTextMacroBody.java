// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.content.render.xhtml.definition;

public class PlainTextMacroBody extends MacroBody {

	public PlainTextMacroBody(String plainText) {
		super(plainText);
	}
}
