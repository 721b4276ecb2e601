package com.bravelix.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * BravelixMap is an extension to standard Java maps.
 */
@SuppressWarnings("serial")
public class BravelixMap<K, V> extends HashMap<K, V> {

	public BravelixMap() {
	}

	public BravelixMap(Map<K, V> aMap) {
		super(aMap);
	}

	/**
	 * The keys, sorted by their values.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<K> getKeysSortedByValues() {
		List<K> keys = new ArrayList<K>(keySet());
		// Values must be mutually Comparable, or the sort throws ClassCastException. Null values
		// sort first: {a=3, b=null, c=1} gives [b, c, a].
		Collections.sort(keys, (key1, key2) -> {
			Comparable value1 = (Comparable) get(key1);
			Comparable value2 = (Comparable) get(key2);
			if (value1 == null || value2 == null) {
				return value1 == null ? (value2 == null ? 0 : -1) : 1;
			}
			return value1.compareTo(value2);
		});
		return keys;
	}

	@SuppressWarnings("rawtypes")
	public static boolean equals(Map map1, Map map2) {
		return Objects.equals(map1, map2);
	}

	/**
	 * True when both maps hold equal values for each of the given keys.
	 */
	@SuppressWarnings("rawtypes")
	public static boolean equalsKeySubset(Map map1, Map map2, List<String> keys) {
		if (map1 == null || map2 == null) {
			// Two null maps are equal; one null map against a non-null map is not.
			return map1 == map2;
		}
		for (String key : keys) {
			// A key absent from both maps counts as equal, since get returns null for each.
			if (!Objects.equals(map1.get(key), map2.get(key))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Remove the entries whose value is null or a blank string.
	 */
	@SuppressWarnings("rawtypes")
	public static void removeBlanks(Map map) {
		// Removal goes through the iterator to avoid ConcurrentModificationException.
		Iterator<Map.Entry> entries = map.entrySet().iterator();
		while (entries.hasNext()) {
			Object value = entries.next().getValue();
			if (value == null || (value instanceof String && !BravelixString.isSet((String) value))) {
				entries.remove();
			}
		}
	}
}
