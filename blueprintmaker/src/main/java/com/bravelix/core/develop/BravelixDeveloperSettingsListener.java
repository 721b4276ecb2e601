package com.bravelix.core.develop;

/**
 * Told when the external development mode settings change.
 */
public interface BravelixDeveloperSettingsListener {

	/**
	 * No details of the change are passed, so a listener rereads any setting it needs.
	 */
	void externalDevelopmentModeSettingsChanged();
}
