// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.bonnie;

/** The class name and id of an indexed entity; its string form joins them by a dash. */
public class Handle {
	private final String className;
	private final long id;

	public Handle(String className, long id) {
		this.className = className;
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public long getId() {
		return id;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Handle && ((Handle) other).className.equals(className) && ((Handle) other).id == id;
	}

	@Override
	public int hashCode() {
		return className.hashCode() * 31 + Long.hashCode(id);
	}

	@Override
	public String toString() {
		return className + "-" + id;
	}
}
