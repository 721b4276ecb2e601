/*
 * Looks up the labels string of a space by key through a local cache, which is created on first
 * use. On a miss, the loader reads the space, turns the labels of its description into a delimited
 * string for the current user, and keeps the result for one minute after writing.
 */
package com.bravelix.core.util;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheLoader;
import com.atlassian.cache.CacheSettings;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.confluence.labels.LabelUtil;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.confluence.Confluence;

import java.util.concurrent.TimeUnit;

/**
 * Caches the label string of each space, by space key.
 */
public class SpaceLabelsCache {

	protected static Cache<String, String> cache;
	protected static CacheSettings cacheSettings = new CacheSettingsBuilder().local().expireAfterWrite(1, TimeUnit.MINUTES).build();

	protected static Cache<String, String> getCache() {
		if( cache == null ) {
			cache = Confluence.getCacheManager().getCache(
						  Confluence.SPACE_LABEL_CACHE_NAME
						, new CacheLoader<String, String>() {
	    		            @Override
	    		            public String load(String spaceKey) {
	    		            	Space space = Confluence.getSpace(spaceKey);
	    		            	// An unknown key stores the empty string rather than null, so it
	    		            	// is also kept for the minute.
	    		            	return space == null ? "" : LabelUtil.convertToDelimitedString(space.getDescription(), Confluence.getConfluenceUser());
	    		            }
    		        	}
	    				, cacheSettings
	    			);
		}
		return cache;
	}

	public static String getSpaceLabels(final String spaceKey) {
		return getCache().get(spaceKey);
	}
}
