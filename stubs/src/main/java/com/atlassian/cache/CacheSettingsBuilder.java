// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.cache;

import java.util.concurrent.TimeUnit;

/**
 * Unlike the Atlassian cache API builder, this stub has no maxEntries, flushable or replication
 * settings.
 */
public class CacheSettingsBuilder {
	private Boolean local;
	private Long expireAfterAccessMillis;
	private Long expireAfterWriteMillis;

	public CacheSettingsBuilder local() {
		local = Boolean.TRUE;
		return this;
	}

	public CacheSettingsBuilder remote() {
		local = Boolean.FALSE;
		return this;
	}

	public CacheSettingsBuilder expireAfterAccess(long duration, TimeUnit unit) {
		expireAfterAccessMillis = unit.toMillis(duration);
		return this;
	}

	public CacheSettingsBuilder expireAfterWrite(long duration, TimeUnit unit) {
		expireAfterWriteMillis = unit.toMillis(duration);
		return this;
	}

	public CacheSettings build() {
		return new CacheSettings(local, expireAfterAccessMillis, expireAfterWriteMillis);
	}
}
