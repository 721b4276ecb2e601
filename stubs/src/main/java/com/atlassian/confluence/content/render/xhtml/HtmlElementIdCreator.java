// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.content.render.xhtml;

public class HtmlElementIdCreator {

	/** An HTML5 id for the text: no white space (runs of it become "-"), never empty. */
	public static String convertToIdHtml5(String text) {
		String id = text == null ? "" : text.trim().replaceAll("\\s+", "-");
		return id.isEmpty() ? "id" : id;
	}
}
