// Stand-in for Confluence: no part of the plug-in.
// The Bandana context of a space, or the global one.
package com.atlassian.confluence.setup.bandana;

import com.atlassian.bandana.BandanaContext;
import com.atlassian.confluence.spaces.Space;

import java.util.Objects;

public class ConfluenceBandanaContext implements BandanaContext {

	public static final ConfluenceBandanaContext GLOBAL_CONTEXT = new ConfluenceBandanaContext();

	private final String spaceKey;

	/** The global context. */
	public ConfluenceBandanaContext() {
		this.spaceKey = null;
	}

	public ConfluenceBandanaContext(Space space) {
		this.spaceKey = space == null ? null : space.getKey();
	}

	/** The key of the space, null for the global context. */
	public String getSpaceKey() {
		return spaceKey;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ConfluenceBandanaContext
				&& Objects.equals(spaceKey, ((ConfluenceBandanaContext) other).spaceKey);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(spaceKey);
	}

	@Override
	public String toString() {
		return spaceKey == null ? "global" : spaceKey;
	}
}
