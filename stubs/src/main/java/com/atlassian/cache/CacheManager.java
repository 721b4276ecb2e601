// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.cache;

public interface CacheManager {
	<K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings);
}
