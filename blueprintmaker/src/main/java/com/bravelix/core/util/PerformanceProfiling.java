/*
 * Writes debug log lines for timing. startTimer and timestamp return the current time, which the
 * caller passes back to stopTimer or to the next timestamp so that it logs the milliseconds
 * elapsed since then.
 */
package com.bravelix.core.util;

import com.bravelix.core.log.BravelixLog;

import java.util.Calendar;

/**
 * PerformanceProfiling logs timers and timestamps, with the milliseconds
 * since their start.
 */
public class PerformanceProfiling {

	public static Calendar startTimer(String message) {
		BravelixLog.logDebug("Timer started: " + message);
		return Calendar.getInstance();
	}

	public static void stopTimer(String message, Calendar start) {
		BravelixLog.logDebug("Timer stopped: " + message + " " + millisecondsSince(start) + " ms");
	}

	public static Calendar timestamp(String message) {
		BravelixLog.logDebug("Timestamp: " + message);
		return Calendar.getInstance();
	}

	public static Calendar timestamp(String message, Calendar last) {
		BravelixLog.logDebug("Timestamp: " + message + " " + millisecondsSince(last) + " ms");
		return Calendar.getInstance();
	}

	/**
	 * A null start logs 0 ms rather than failing.
	 */
	protected static long millisecondsSince(Calendar start) {
		return start == null ? 0 : System.currentTimeMillis() - start.getTimeInMillis();
	}
}
