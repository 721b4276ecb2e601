// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.core;

public interface ContentEntityManager {

	ContentEntityObject getById(long id);

	ContentEntityObject getPreviousVersion(ContentEntityObject content);
}
