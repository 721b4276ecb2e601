// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.cache;

public interface CacheLoader<K, V> {
	V load(K key);
}
