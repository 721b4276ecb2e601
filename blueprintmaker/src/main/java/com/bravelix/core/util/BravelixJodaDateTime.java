package com.bravelix.core.util;

import com.atlassian.confluence.core.TimeZone;

import java.util.Date;
import org.joda.time.DateTime;

/**
 * BravelixJodaDateTime hands a Joda date and time to the views.
 */
public class BravelixJodaDateTime {

	protected DateTime dateTime;

	public BravelixJodaDateTime(DateTime dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * Builds the Joda value from the Java date and Confluence time zone through BravelixDate.joda.
	 */
	public BravelixJodaDateTime(Date javaDate, TimeZone confluenceTimeZone) {
		this(BravelixDate.joda(javaDate, confluenceTimeZone));
	}

	public DateTime getDateTime() {
		return dateTime;
	}
}
