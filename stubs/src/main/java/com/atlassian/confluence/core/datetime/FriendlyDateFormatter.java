// Stand-in for Confluence: no part of the plug-in.
// Writes dates relative to now ("2 hours ago") as Confluence's i18n messages.
package com.atlassian.confluence.core.datetime;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.util.i18n.Message;

import java.util.Date;

public class FriendlyDateFormatter {

	private final Date now;
	private final DateFormatter dateFormatter;

	public FriendlyDateFormatter(Date now, DateFormatter dateFormatter) {
		this.now = now;
		this.dateFormatter = dateFormatter;
	}

	/** Needs Confluence's own friendly-date message keys, which the stand-in does not have. */
	public Message getFormatMessage(Date date) {
		throw new UnsupportedOperationException("FriendlyDateFormatter.getFormatMessage is not in the stand-in");
	}
}
