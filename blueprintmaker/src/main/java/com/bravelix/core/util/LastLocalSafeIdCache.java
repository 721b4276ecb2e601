/*
 * Keeps per-key integer counters in a cache obtained from Confluence's cache manager on first use
 * and then held in a static field. A key with no entry loads as 1, and entries expire after 12
 * hours without access.
 */
package com.bravelix.core.util;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheSettings;
import com.atlassian.cache.CacheSettingsBuilder;
import com.bravelix.core.confluence.Confluence;

import java.util.concurrent.TimeUnit;

public class LastLocalSafeIdCache {

	protected static Cache<String, Integer> cache;
	protected static CacheSettings cacheSettings = new CacheSettingsBuilder().remote().expireAfterAccess(12, TimeUnit.HOURS).build();

	protected static Cache<String, Integer> getCache() {
		if( cache == null ) {
			cache = Confluence.getCacheManager().getCache(
						  Confluence.getText("Bravelix Last Local Safe ID Cache")
						, new CacheLoader<String, Integer>() {
	    		            @Override
	    		            public Integer load(String cacheKey) {
	    		            	// SafeId.localSafeId adds one to this value, so a user's first
	    		            	// local id is 2.
	    		            	return new Integer(1);
	    		            }
    		        	}
	    				, cacheSettings
	    			);
		}
		return cache;
	}

	public static Integer getLastLocalSafeId(final String cacheKey) {
		return getCache().get(cacheKey);
	}

}
