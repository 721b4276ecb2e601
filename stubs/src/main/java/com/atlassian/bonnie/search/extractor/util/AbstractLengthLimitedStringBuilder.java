// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.bonnie.search.extractor.util;

/** Collects text up to a limit; beyond it, throws LimitReachedException. */
public abstract class AbstractLengthLimitedStringBuilder {
	public enum LIMIT_BEHAVIOUR {
		THROW
	}

	private final StringBuilder buffer = new StringBuilder();
	private final LIMIT_BEHAVIOUR limitBehaviour;

	protected AbstractLengthLimitedStringBuilder(LIMIT_BEHAVIOUR limitBehaviour) {
		this.limitBehaviour = limitBehaviour;
	}

	protected abstract int getLimit();

	public AbstractLengthLimitedStringBuilder append(char[] chars, int offset, int length) {
		int room = getLimit() - buffer.length();
		if (length > room) {
			buffer.append(chars, offset, Math.max(room, 0));
			throw new LimitReachedException("Length limit of " + getLimit() + " reached (" + limitBehaviour + ")");
		}
		buffer.append(chars, offset, length);
		return this;
	}

	@Override
	public String toString() {
		return buffer.toString();
	}
}
