// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.service;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.search.v2.SearchSort;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class SearchQueryParameters {
	private String query;
	private Set<ContentTypeEnum> contentTypes = Collections.emptySet();
	private Set<Attachment.Type> attachmentTypes = Collections.emptySet();
	private Set<String> spaceKeys = Collections.emptySet();
	private Set<String> labels = Collections.emptySet();
	private SearchSort sort;

	public SearchQueryParameters() {
	}

	public SearchQueryParameters(String query) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}

	public Set<ContentTypeEnum> getContentTypes() {
		return contentTypes;
	}

	public void setContentTypes(Set<ContentTypeEnum> contentTypes) {
		this.contentTypes = contentTypes == null ? Collections.<ContentTypeEnum>emptySet() : EnumSet.copyOf(contentTypes);
	}

	public void setContentType(ContentTypeEnum contentType) {
		this.contentTypes = contentType == null ? Collections.<ContentTypeEnum>emptySet() : EnumSet.of(contentType);
	}

	public void setAttachmentTypes(Set<Attachment.Type> attachmentTypes) {
		this.attachmentTypes = attachmentTypes == null ? Collections.<Attachment.Type>emptySet()
				: new LinkedHashSet<>(attachmentTypes);
	}

	public Set<String> getSpaceKeys() {
		return spaceKeys;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKeys = spaceKey == null ? Collections.<String>emptySet() : Collections.singleton(spaceKey);
	}

	public void setSpaceKeys(Set<String> spaceKeys) {
		this.spaceKeys = spaceKeys == null ? Collections.<String>emptySet() : new LinkedHashSet<>(spaceKeys);
	}

	public Set<String> getLabels() {
		return labels;
	}

	public void setLabels(Set<String> labels) {
		this.labels = labels == null ? Collections.<String>emptySet() : new LinkedHashSet<>(labels);
	}

	public SearchSort getSort() {
		return sort;
	}

	public void setSort(SearchSort sort) {
		this.sort = sort;
	}
}
