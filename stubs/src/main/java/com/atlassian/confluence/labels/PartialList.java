// Stand-in for Confluence: no part of the plug-in.
// A part of a longer list of results, as label searches return them.
package com.atlassian.confluence.labels;

import java.util.List;

public class PartialList<T> {

	private final List<T> list;

	public PartialList(List<T> list) {
		this.list = list;
	}

	public List<T> getList() {
		return list;
	}
}
