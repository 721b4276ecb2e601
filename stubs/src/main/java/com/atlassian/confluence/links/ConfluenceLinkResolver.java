// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.links;

public class ConfluenceLinkResolver {

	/** The link text without the square brackets of wiki markup around it: "[KEY:Title]" is "KEY:Title". */
	public String removeLinkBrackets(String linkText) {
		if (linkText == null) {
			return null;
		}
		String text = linkText.trim();
		if (text.startsWith("[")) {
			text = text.substring(1);
		}
		if (text.endsWith("]")) {
			text = text.substring(0, text.length() - 1);
		}
		return text;
	}
}
