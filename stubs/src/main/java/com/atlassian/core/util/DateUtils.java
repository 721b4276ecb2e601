// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.core.util;

import java.util.ResourceBundle;

public class DateUtils {

	private static final long[] UNIT_MILLIS = { 86400000L, 3600000L, 60000L, 1000L };
	private static final String[] UNIT_NAMES = { "day", "hour", "minute", "second" };

	/**
	 * The time from the start to the end as text in days, hours, minutes and seconds,
	 * naming at most the given number of units, largest first (e.g. "3 days, 4 hours").
	 */
	public static String dateDifference(long startMillis, long endMillis, long maxUnits,
			ResourceBundle resourceBundle) {
		long rest = Math.abs(endMillis - startMillis);
		StringBuilder builder = new StringBuilder();
		int named = 0;
		for (int i = 0; i < UNIT_MILLIS.length && named < maxUnits; i++) {
			long count = rest / UNIT_MILLIS[i];
			rest %= UNIT_MILLIS[i];
			if (count > 0) {
				if (builder.length() > 0) {
					builder.append(", ");
				}
				builder.append(count).append(' ').append(UNIT_NAMES[i]).append(count == 1 ? "" : "s");
				named++;
			}
		}
		return builder.length() == 0 ? "0 seconds" : builder.toString();
	}
}
