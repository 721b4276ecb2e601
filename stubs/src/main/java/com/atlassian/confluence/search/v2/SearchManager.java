// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.v2;

import java.util.List;
import java.util.Set;

public interface SearchManager {
	enum EntityVersionPolicy {
		INDEXED_VERSION
	}

	SearchResults search(ISearch search) throws InvalidSearchException;

	SearchResults search(ISearch search, Set<String> fieldsToFetch) throws InvalidSearchException;

	List<?> searchEntities(ISearch search, EntityVersionPolicy versionPolicy) throws InvalidSearchException;
}
