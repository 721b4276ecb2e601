// Stand-in for Confluence: no part of the plug-in. Confluence's caches, in memory: each named
// cache loads missing values with its loader and drops values past their expiry. A new start
// of the stand-in empties them.
package standin;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheManager;
import com.atlassian.cache.CacheSettings;

import java.util.HashMap;
import java.util.Map;

public class MemoryCacheManager implements CacheManager {

	private static final Map<String, MemoryCache<?, ?>> caches = new HashMap<>();

	public MemoryCacheManager() {
		synchronized (caches) {
			for (MemoryCache<?, ?> cache : caches.values()) {
				cache.clear();
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <K, V> Cache<K, V> getCache(String name, CacheLoader<K, V> loader, CacheSettings settings) {
		synchronized (caches) {
			return (Cache<K, V>) caches.computeIfAbsent(name, n -> new MemoryCache<>(loader, settings));
		}
	}

	protected static class MemoryCache<K, V> implements Cache<K, V> {
		private final CacheLoader<K, V> loader;
		/**
		 * Only the write and access expiry settings are read, so a maximum entry count in the
		 * settings never evicts anything here, unlike Atlassian Cache.
		 */
		private final CacheSettings settings;
		private final Map<K, V> values = new HashMap<>();
		private final Map<K, long[]> times = new HashMap<>();

		MemoryCache(CacheLoader<K, V> loader, CacheSettings settings) {
			this.loader = loader;
			this.settings = settings;
		}

		@Override
		public synchronized V get(K key) {
			long now = System.currentTimeMillis();
			long[] written = times.get(key);
			if (written != null && (expired(settings.getExpireAfterWrite(), written[0], now)
					|| expired(settings.getExpireAfterAccess(), written[1], now))) {
				values.remove(key);
			}
			if (!values.containsKey(key) && loader != null) {
				put(key, loader.load(key));
			}
			if (times.containsKey(key)) {
				times.get(key)[1] = now;
			}
			return values.get(key);
		}

		@Override
		public synchronized void put(K key, V value) {
			long now = System.currentTimeMillis();
			values.put(key, value);
			times.put(key, new long[] { now, now });
		}

		protected synchronized void clear() {
			values.clear();
			times.clear();
		}

		protected static boolean expired(Long after, long since, long now) {
			return after != null && now - since >= after;
		}
	}
}
