// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.fugue;

import java.util.NoSuchElementException;

public final class Option<A> {

	private static final Option<Object> NONE = new Option<>(null);

	private final A value;

	private Option(A value) {
		this.value = value;
	}

	public static <A> Option<A> some(A value) {
		if (value == null) {
			throw new NullPointerException("Option.some(null)");
		}
		return new Option<>(value);
	}

	@SuppressWarnings("unchecked")
	public static <A> Option<A> none() {
		return (Option<A>) NONE;
	}

	public static <A> Option<A> option(A value) {
		return value == null ? none() : some(value);
	}

	public A get() {
		if (value == null) {
			throw new NoSuchElementException("Option is empty");
		}
		return value;
	}

	public A getOrNull() {
		return value;
	}

	public boolean isDefined() {
		return value != null;
	}

	public boolean isEmpty() {
		return value == null;
	}
}
