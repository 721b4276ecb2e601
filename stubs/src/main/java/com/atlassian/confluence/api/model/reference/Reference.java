// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.api.model.reference;

public class Reference<T> {
	private final T object;

	private Reference(T object) {
		this.object = object;
	}

	public static <T> Reference<T> to(T object) {
		return new Reference<>(object);
	}

	public T get() {
		return object;
	}
}
