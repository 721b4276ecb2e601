// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.setup.settings;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The dark feature keys enabled for a user. */
public class DarkFeatures {
	private final Set<String> enabledFeatures;

	public DarkFeatures(Set<String> enabledFeatures) {
		this.enabledFeatures = Collections.unmodifiableSet(new LinkedHashSet<>(enabledFeatures));
	}

	public boolean isFeatureEnabled(String featureKey) {
		return enabledFeatures.contains(featureKey);
	}
}
