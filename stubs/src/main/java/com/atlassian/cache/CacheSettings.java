// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.cache;

/** How a cache behaves; built by CacheSettingsBuilder. Null means "not set". */
public class CacheSettings {
	private final Boolean local;
	private final Long expireAfterAccessMillis;
	private final Long expireAfterWriteMillis;

	CacheSettings(Boolean local, Long expireAfterAccessMillis, Long expireAfterWriteMillis) {
		this.local = local;
		this.expireAfterAccessMillis = expireAfterAccessMillis;
		this.expireAfterWriteMillis = expireAfterWriteMillis;
	}

	public Long getExpireAfterAccess() {
		return expireAfterAccessMillis;
	}

	public Long getExpireAfterWrite() {
		return expireAfterWriteMillis;
	}
}
