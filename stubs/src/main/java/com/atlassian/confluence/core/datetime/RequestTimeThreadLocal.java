// Stand-in for Confluence: no part of the plug-in.
// The time of the current request; the stand-in keeps no request times, so it is now.
package com.atlassian.confluence.core.datetime;

import java.util.Date;

public class RequestTimeThreadLocal {

	public static Date getTimeOrNow() {
		return new Date();
	}
}
