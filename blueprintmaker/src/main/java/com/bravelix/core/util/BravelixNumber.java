package com.bravelix.core.util;

import com.bravelix.core.log.BravelixLog;

import java.util.concurrent.ThreadLocalRandom;

/**
 * BravelixNumber turns strings into numbers; a string that holds no number
 * gives 0.
 */
public class BravelixNumber {

	public static long longValue(String aString) {
		if (aString == null || aString.trim().isEmpty()) {
			return 0;
		}
		try {
			// Surrounding whitespace is ignored. "12.5" or a value beyond the long range gives 0.
			return Long.parseLong(aString.trim());
		} catch (NumberFormatException e) {
			BravelixLog.logDebug("Not a number: " + aString);
			return 0;
		}
	}

	public static int integerValue(String aString) {
		// The narrowing cast keeps the low 32 bits: "4294967297" gives 1.
		return (int) longValue(aString);
	}

	public static int parseInteger(String aString) {
		return integerValue(aString);
	}

	/**
	 * A random number from min to max, both included.
	 */
	public static int randomNumber(int min, int max) {
		// Requires min <= max < Integer.MAX_VALUE, otherwise nextInt throws
		// IllegalArgumentException.
		return ThreadLocalRandom.current().nextInt(min, max + 1);
	}
}
