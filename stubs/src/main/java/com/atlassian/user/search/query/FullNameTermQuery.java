// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.user.search.query;

public class FullNameTermQuery extends TermQuery {

	public FullNameTermQuery(String fullName) {
		super(fullName);
	}
}
