// Stand-in for Confluence: no part of the plug-in. Parses link markup such as
// "alias|SPACE:Page title#anchor" (the surrounding brackets already removed).
package com.atlassian.renderer.links;

public class GenericLinkParser {

	private final String originalLinkText;
	private final String destination;
	private String spaceKey;
	private String destinationTitle;
	private String anchor;

	public GenericLinkParser(String linkText) {
		this.originalLinkText = linkText;
		int bar = linkText.indexOf('|');
		this.destination = (bar == -1 ? linkText : linkText.substring(bar + 1)).trim();
	}

	/** Splits the destination into space key, page title and anchor. */
	public void parseAsContentLink() {
		String rest = destination;
		int hash = rest.indexOf('#');
		if (hash != -1) {
			anchor = emptyToNull(rest.substring(hash + 1));
			rest = rest.substring(0, hash);
		}
		int colon = rest.indexOf(':');
		if (colon != -1) {
			spaceKey = emptyToNull(rest.substring(0, colon).trim());
			rest = rest.substring(colon + 1);
		}
		destinationTitle = emptyToNull(rest.trim());
	}

	public String getAnchor() {
		return anchor;
	}

	public String getDestinationTitle() {
		return destinationTitle;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	private static String emptyToNull(String text) {
		return text.isEmpty() ? null : text;
	}
}
