// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.bonnie.search;

import com.atlassian.bonnie.Searchable;

import org.apache.lucene.document.Document;

public interface Extractor {
	void addFields(Document document, StringBuffer searchableText, Searchable searchable);
}
