// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.content.render.xhtml.definition;

public class RichTextMacroBody extends MacroBody {

	public RichTextMacroBody(String storageFormat) {
		super(storageFormat);
	}
}
