// Stand-in for Confluence: no part of the plug-in.
// A user's settings: the time zone.
package com.atlassian.confluence.user;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.languages.LocaleManager;

public class ConfluenceUserPreferences {

	private String timeZoneId;

	public ConfluenceUserPreferences() {
	}

	public ConfluenceUserPreferences(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	/** The user's time zone; the machine's when the user chose none. */
	public TimeZone getTimeZone() {
		return timeZoneId == null ? TimeZone.getInstance(java.util.TimeZone.getDefault().getID())
				: TimeZone.getInstance(timeZoneId);
	}

	public void setTimeZone(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	public DateFormatter getDateFormatter(FormatSettingsManager formatSettingsManager, LocaleManager localeManager) {
		return new DateFormatter(getTimeZone(), formatSettingsManager, localeManager);
	}
}
