// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.util;

import com.atlassian.confluence.spaces.Space;

import java.util.Comparator;

/** Orders spaces by name, ignoring case, then by key. */
public class SpaceComparator implements Comparator<Space> {

	public int compare(Space a, Space b) {
		int byName = String.CASE_INSENSITIVE_ORDER.compare(text(a.getName()), text(b.getName()));
		return byName != 0 ? byName : text(a.getKey()).compareTo(text(b.getKey()));
	}

	private static String text(String text) {
		return text == null ? "" : text;
	}
}
