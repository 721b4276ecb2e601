// Stand-in for Confluence: no part of the plug-in.
// Search results that are read one after the other.
package com.atlassian.user.search.page;

public interface Pager<T> extends Iterable<T> {

	boolean isEmpty();
}
