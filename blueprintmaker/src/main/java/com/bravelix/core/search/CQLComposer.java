/*
 * Builds a Confluence CQL string from search settings that callers set through the setters. cql
 * asks each clause method for its fragment, joins the fragments with "and", then appends the sort
 * text. Each fragment method returns null when its input is empty or unset. Space keys come from
 * two sources, explicit keys and spaces found through labels, which getCombinedSpaceKeys merges.
 * The getters create list fields on first use, so the clause methods read lists through the
 * getters rather than the fields.
 */
package com.bravelix.core.search;

import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CQLComposer {
	protected BravelixList<String> labels;
	/**
	 * These entries are not matched against content labels, which the labels field handles;
	 * getCombinedSpaceKeys passes them to Confluence.spaceKeysWithLabels to find extra space keys.
	 */
	protected BravelixList<String> searchScope;
	protected BravelixList<String> spaceSearchScope;
	protected BravelixList<String> contentTypes;
	protected String lastModified;
	protected String created;
	protected String queryString;
	/**
	 * Appended after the joined clauses with one leading space, so it must carry its own keywords,
	 * such as "order by title".
	 */
	protected String sortBy;

	/**
	 * Content types "page" and "blogpost" give type in ("page","blogpost").
	 */
	public String contentTypeClause() {
		return getContentTypes().isEmpty() ? null
			: "type in (" + quotedJoinedValues(getContentTypes()) + ")";
	}

	/**
	 * Clause order is fixed: type, text, label, space, last modified, created. Null fragments from
	 * unset inputs are added as they are, and compact is called before the join.
	 */
	public String cql() {
		BravelixList<String> andClauses = new BravelixList<String>();
		andClauses.add(contentTypeClause());
		andClauses.add(queryStringClause());
		andClauses.add(labelClause());
		andClauses.add(spaceKeyClause());
		andClauses.add(lastModifiedClause());
		andClauses.add(createdClause());
		andClauses.compact();
		String orderClause = BravelixString
			.isSet(getSortBy()) ? " " + getSortBy() : "";
		return andClauses.join(" and ") + orderClause;
	}

	public BravelixList<String> getCombinedSpaceKeys() {
		Set<String> keySet = new HashSet<String>();
		BravelixList<String> spaceScope = new BravelixList<String>(
			getSpaceSearchScope());
		// Get keys for specified spaces
		for (String key : spaceScope) {
			keySet.add("@current".equals(key) ? "currentSpace()" : key);
		}
		// Get keys for labels search scope
		if (!getSearchScope().isEmpty()) {
			keySet.addAll(
				Confluence.spaceKeysWithLabels(getSearchScope(), true));
		}
		BravelixList<String> keys = new BravelixList<String>(keySet);
		keys.compact();
		return keys;
	}

	/**
	 * Creates an empty list on first access so that callers and clause methods never receive null.
	 * getLabels, getSearchScope and getSpaceSearchScope do the same.
	 */
	public BravelixList<String> getContentTypes() {
		if (contentTypes == null) {contentTypes = new BravelixList<String>();}
		return contentTypes;
	}

	public String getCreated() {
		return created;
	}

	public BravelixList<String> getLabels() {
		if (labels == null) {labels = new BravelixList<String>();}
		return labels;
	}

	public String getLastModified() {
		return lastModified;
	}

	public String getQueryString() {
		return queryString;
	}

	public BravelixList<String> getSearchScope() {
		if (searchScope == null) {searchScope = new BravelixList<String>();}
		return searchScope;
	}

	public String getSortBy() {
		return sortBy;
	}

	public BravelixList<String> getSpaceSearchScope() {
		if (spaceSearchScope == null) {
			spaceSearchScope = new BravelixList<String>();
		}
		return spaceSearchScope;
	}

	public String labelClause() {
		return getLabels().isEmpty() ? null : "label in ("
			+ quotedJoinedValues(getLabels()) + ")";
	}

	/**
	 * Seven named periods map to a relative now() bound; for example LASTWEEK gives created >=
	 * now('-1w'). Matching is case-sensitive. Any other set value is appended verbatim after
	 * "created ", so it must already hold the operator: "> now('-3d')" gives created > now('-3d').
	 * lastModifiedClause follows the same rules.
	 */
	public String createdClause() {
		if (!BravelixString.isSet(getCreated())) {return null;}
		if ("LASTDAY".equals(getCreated())) {
			return "created >= now('-1d')";
		} else if ("LASTTWODAYS".equals(getCreated())) {
			return "created >= now('-2d')";
		} else if ("LASTWEEK".equals(getCreated())) {
			return "created >= now('-1w')";
		} else if ("LASTMONTH".equals(getCreated())) {
			return "created >= now('-1M')";
		} else if ("LASTSIXMONTHS".equals(getCreated())) {
			return "created >= now('-6M')";
		} else if ("LASTYEAR".equals(getCreated())) {
			return "created >= now('-1y')";
		} else if ("LASTTWOYEARS".equals(getCreated())) {
			return "created >= now('-2y')";
		} else {
			return "created " + getCreated();
		}
	}

	public String lastModifiedClause() {
		if (!BravelixString.isSet(getLastModified())) {return null;}
		if ("LASTDAY".equals(getLastModified())) {
			return "lastmodified >= now('-1d')";
		} else if ("LASTTWODAYS".equals(getLastModified())) {
			return "lastmodified >= now('-2d')";
		} else if ("LASTWEEK".equals(getLastModified())) {
			return "lastmodified >= now('-1w')";
		} else if ("LASTMONTH".equals(getLastModified())) {
			return "lastmodified >= now('-1M')";
		} else if ("LASTSIXMONTHS".equals(getLastModified())) {
			return "lastmodified >= now('-6M')";
		} else if ("LASTYEAR".equals(getLastModified())) {
			return "lastmodified >= now('-1y')";
		} else if ("LASTTWOYEARS".equals(getLastModified())) {
			return "lastmodified >= now('-2y')";
		} else {
			return "lastmodified " + getLastModified();
		}
	}

	/**
	 * Backslashes are doubled before quotes are escaped. In the reverse order, the backslashes
	 * added for quotes would be doubled too. For example a"b\c becomes siteSearch ~ "a\"b\\c".
	 */
	public String queryStringClause() {
		return BravelixString.isSet(getQueryString())
			? "siteSearch ~ \""
				+ getQueryString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : null;
	}

	/**
	 * Drops values that trimToNull turns into null and double-quotes the rest unless they end in
	 * "()", so CQL functions stay calls. The values x and currentSpace() give "x",currentSpace().
	 */
	public String quotedJoinedValues(BravelixList<String> values) {
		BravelixList<String> quoted = new BravelixList<String>();
		for (String value : values) {
			value = BravelixString.trimToNull(value);
			if (value != null) {quoted.add(value.endsWith("()") ? value : '"' + value + '"');}
		}
		return quoted.join(",");
	}

	/**
	 * A BravelixList argument is kept as the same object, so later changes to it show up in the
	 * query. Any other list is turned into a new BravelixList. setLabels and setSearchScope follow
	 * the same rule.
	 */
	public void setContentTypes(List<String> contentTypes) {
		this.contentTypes = contentTypes instanceof BravelixList
			? (BravelixList<String>)contentTypes
			: new BravelixList<String>(contentTypes);
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setLabels(List<String> labels) {
		this.labels = labels instanceof BravelixList ? (BravelixList<String>)labels
			: new BravelixList<String>(labels);
	}

	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public void setSearchScope(List<String> searchScope) {
		this.searchScope = searchScope instanceof BravelixList
			? (BravelixList<String>)searchScope
			: new BravelixList<String>(searchScope);
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public void setSpaceSearchScope(String spaceKey) {
		BravelixList<String> scope = new BravelixList<String>();
		scope.add(spaceKey);
		setSpaceSearchScope(scope);
	}

	/**
	 * Unlike the other list setters, this one always builds a new BravelixList, even from a
	 * BravelixList.
	 */
	public void setSpaceSearchScope(List<String> spaceSearchScope) {
		this.spaceSearchScope = new BravelixList<String>(spaceSearchScope);
	}

	/**
	 * Returns null when neither explicit keys nor the label lookup yields a key, so the query is
	 * not limited by space.
	 */
	public String spaceKeyClause() {
		BravelixList<String> keys = getCombinedSpaceKeys();
		return keys.isEmpty() ? null : "space in (" + quotedJoinedValues(keys)
			+ ")";
	}
}
