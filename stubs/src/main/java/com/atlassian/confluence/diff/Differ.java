// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.diff;

import com.atlassian.confluence.core.ContentEntityObject;

public interface Differ {

	/** The difference of the two contents' bodies, as HTML. */
	String diff(ContentEntityObject left, ContentEntityObject right);
}
