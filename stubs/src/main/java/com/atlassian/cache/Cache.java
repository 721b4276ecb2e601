// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.cache;

public interface Cache<K, V> {
	V get(K key);

	void put(K key, V value);
}
