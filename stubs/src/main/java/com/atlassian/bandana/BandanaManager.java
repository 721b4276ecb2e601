// Stand-in for Confluence: no part of the plug-in.
// Stores values by context and key.
package com.atlassian.bandana;

public interface BandanaManager {

	Iterable<String> getKeys(BandanaContext context);

	Object getValue(BandanaContext context, String key);

	/** The value; with lookUp, the value of the parent context (global) when the context has none. */
	Object getValue(BandanaContext context, String key, boolean lookUp);

	void setValue(BandanaContext context, String key, Object value);

	void removeValue(BandanaContext context, String key);
}
