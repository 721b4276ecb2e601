// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.bonnie.search.extractor.util;

import java.io.Writer;

/** A writer into a length-limited builder. */
public class StringBuilderWriter extends Writer {
	private final AbstractLengthLimitedStringBuilder builder;

	public StringBuilderWriter(AbstractLengthLimitedStringBuilder builder) {
		this.builder = builder;
	}

	@Override
	public void write(char[] chars, int offset, int length) {
		builder.append(chars, offset, length);
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}

	@Override
	public String toString() {
		return builder.toString();
	}
}
