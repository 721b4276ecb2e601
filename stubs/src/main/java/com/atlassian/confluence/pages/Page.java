// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.pages;

import java.util.ArrayList;
import java.util.List;

public class Page extends AbstractPage {

	private Page parent;
	private List<Page> children = new ArrayList<>();
	private Integer position;

	@Override
	public String getType() {
		return "page";
	}

	public Page getParent() {
		return parent;
	}

	public void setParent(Page parent) {
		this.parent = parent;
	}

	/** The child pages; the list is the page's own. */
	public List<Page> getChildren() {
		return children;
	}

	/** Makes the page a child of this page, taking it from its former parent. */
	public void addChild(Page child) {
		if (child.parent != null && child.parent != this) {
			child.parent.children.remove(child);
		}
		child.parent = this;
		if (!children.contains(child)) {
			children.add(child);
		}
	}

	/** The ancestors, the top-level page first. */
	public List<Page> getAncestors() {
		List<Page> ancestors = new ArrayList<>();
		for (Page page = parent; page != null; page = page.parent) {
			ancestors.add(0, page);
		}
		return ancestors;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	@Override
	public String getUrlPath() {
		return "/display/" + encode(getSpaceKey()) + "/" + encode(getTitle());
	}

	@Override
	public Object clone() {
		Page copy = (Page) super.clone();
		copy.children = new ArrayList<>(children);
		return copy;
	}
}
