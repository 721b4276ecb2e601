// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.bonnie.search.extractor.util;

public class StaticLengthLimitedStringBuilder extends AbstractLengthLimitedStringBuilder {
	private final int limit;

	public StaticLengthLimitedStringBuilder(int limit, LIMIT_BEHAVIOUR limitBehaviour) {
		super(limitBehaviour);
		this.limit = limit;
	}

	@Override
	protected int getLimit() {
		return limit;
	}
}
