// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.user.search.query;

public class EmailTermQuery extends TermQuery {

	public EmailTermQuery(String email) {
		super(email);
	}
}
