// Stand-in for Confluence: no part of the plug-in.
// Formats dates in a time zone.
package com.atlassian.confluence.core;

import com.atlassian.confluence.languages.LocaleManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {

	private final TimeZone timeZone;
	private final FormatSettingsManager formatSettingsManager;
	private final LocaleManager localeManager;

	public DateFormatter(TimeZone timeZone, FormatSettingsManager formatSettingsManager,
			LocaleManager localeManager) {
		this.timeZone = timeZone;
		this.formatSettingsManager = formatSettingsManager;
		this.localeManager = localeManager;
	}

	/** The date written with the SimpleDateFormat pattern, in the formatter's time zone. */
	public String formatGivenString(String pattern, Date date) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(timeZone.getWrappedTimeZone());
		return format.format(date);
	}
}
