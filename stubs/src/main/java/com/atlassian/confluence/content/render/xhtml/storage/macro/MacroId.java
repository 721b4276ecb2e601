// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.content.render.xhtml.storage.macro;

public class MacroId {

	private final String id;

	public MacroId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof MacroId && id.equals(((MacroId) other).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
