// Stand-in for Confluence: no part of the plug-in.
// A user search for a term in one property of the users.
package com.atlassian.user.search.query;

public abstract class TermQuery {

	private final String term;

	protected TermQuery(String term) {
		this.term = term;
	}

	public String getTerm() {
		return term;
	}
}
