/*
 * Lists the three blueprint kinds and resolves a kind from text without regard to case, using a
 * lazily built name map.
 */
package com.bravelix.blueprintmaker.model;

import com.bravelix.core.util.BravelixMap;

public enum PageBlueprintType {

	PAGE, TREE, LIVE;

	protected static BravelixMap<String, PageBlueprintType> types;

	public static PageBlueprintType get(String type) {
		// Upper-cases the input first, so "tree" finds TREE; a null argument throws at
		// toUpperCase.
		return getTypes().get(type.toUpperCase());
	}

	/**
	 * Synchronized so that the lazy map is filled by only one thread at a time.
	 */
	protected static synchronized BravelixMap<String, PageBlueprintType> getTypes() {
		if (types == null) {
			types = new BravelixMap<String, PageBlueprintType>();
			types.put(PAGE.toString(), PAGE);
			types.put(TREE.toString(), TREE);
			types.put(LIVE.toString(), LIVE);
		}
		return types;
	}
}
