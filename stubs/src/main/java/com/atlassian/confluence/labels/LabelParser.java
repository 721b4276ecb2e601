// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.labels;

public class LabelParser {

	private static final String INVALID_CHARACTERS = ":;,?&[]()#^*@!<>\"\\";

	/**
	 * Reads "name", "my:name", "team:name" or "global:name"; null when the text is no valid label
	 * (empty, an unknown prefix, white space or one of :;,?&[]()#^*@!<>"\ in the name).
	 */
	public static ParsedLabelName parse(String text) {
		if (text == null) {
			return null;
		}
		text = text.trim();
		Namespace namespace = Namespace.GLOBAL;
		int colon = text.indexOf(':');
		if (colon != -1) {
			namespace = Namespace.forPrefix(text.substring(0, colon));
			if (namespace == null) {
				return null;
			}
			text = text.substring(colon + 1);
		}
		if (text.isEmpty()) {
			return null;
		}
		for (char c : text.toCharArray()) {
			if (Character.isWhitespace(c) || INVALID_CHARACTERS.indexOf(c) != -1) {
				return null;
			}
		}
		return new ParsedLabelName(text, namespace);
	}
}
