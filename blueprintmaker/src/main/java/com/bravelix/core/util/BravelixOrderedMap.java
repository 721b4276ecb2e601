package com.bravelix.core.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * BravelixOrderedMap is a map that keeps its keys in the order they were put.
 */
@SuppressWarnings("serial")
public class BravelixOrderedMap<K, V> extends LinkedHashMap<K, V> {

	public List<K> getKeysInOrder() {
		// Returns a copy, so changing the list does not touch the map.
		return new ArrayList<K>(keySet());
	}
}
