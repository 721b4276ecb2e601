package com.bravelix.core.util;

import com.bravelix.core.confluence.Confluence;

import java.util.Calendar;
import java.util.Date;

public class SafeId {

	/**
	 * Starts at "0" so the first call has a value to compare against. This one field is shared by
	 * every lock object.
	 */
	protected static String lastSafeId = "0";

	protected static final long ONE_DAY_IN_MILLISECONDS = 24 * 60 * 60 * 1000;
	/**
	 * 24*60*60*100 = 8,640,000, so the centisecond part never needs more than seven digits and
	 * always fits the %07d pad.
	 */
	protected static final long ONE_DAY_IN_CENTISECONDS = 24 * 60 * 60 * 100;
	protected static Calendar baseDate;

	/**
	 * Safe IDs are computed based on this date, Aug 13, 2018.
	 */
	public static synchronized Calendar getBaseDate() {
		if( baseDate == null ) {
		    baseDate = Calendar.getInstance();
		    // Clearing first zeroes the time of day. Without it the base would carry the current
		    // hour and could shift the day count.
		    baseDate.clear();
		    // The time zone is set before the date, so the base is midnight in the system time
		    // zone.
		    baseDate.setTimeZone(Confluence.getSystemTimeZone().getWrappedTimeZone());
		    baseDate.set(2018, Calendar.AUGUST, 13);
		}
		return baseDate;
	}

	protected static String getLastSafeId() {
		return lastSafeId;
	}

	/**
	 * For backwards compatibility, replace with globalSafeId.
	 */
	@Deprecated
	public static String safeId() {
		return safeId("");
	}

	/**
	 * For backwards compatibility, replace with globalSafeId.
	 */
	@Deprecated
	public static String safeId(String root) {
		return globalSafeId(root);
	}

	public static String globalSafeId() {
		return globalSafeId("");
	}

	public static String globalSafeId(String root) {
		return globalSafeId( root, SafeId.class );
	}

	/**
	 * Only callers that pass the same lock object wait for each other. The shorter overloads all
	 * lock on SafeId.class, the same monitor localSafeId holds.
	 */
	public static String globalSafeId(String root, Object lockObject) {
		// This method needs to synchronized as multiple threads on the same
		// server can be making calls to it. We use the class as the object
		// to lock because we are ensuring we return a global safe ID
		synchronized( lockObject ) {
			// Make sure we return a different ID than last time by sleeping if
			// we're going too fast.
			String safeId = generateId();
			// Only the previous id is compared, not all earlier ones. A 10 ms sleep is one
			// centisecond, so the next id normally differs. An interrupt only makes the retry come
			// sooner.
			while (safeId.equals(getLastSafeId())) {
				try {
					Thread.sleep( 10 );
				} catch (InterruptedException e) {
					// do nothing
				}
	        	safeId = generateId();
			}

			// Remember the last id we returned so that we can make sure we never
			// return the same ID twice.
			setLastSafeId( safeId );
			return root + safeId;
		}
    }

	public static String localSafeId() {
		return localSafeId("");
	}

	/**
	 * Returns a safe id for the current user, counted up per user in a cache.
	 * Ids are only unique per user, so components using this method must make
	 * sure they do not collide with each other's ids.
	 */
	public static synchronized String localSafeId(String root) {
		// A blank or missing username falls back to "anonymous", so all such callers share one
		// counter.
		String username = BravelixString.isSet(Confluence.getUsername()) ? Confluence.getUsername() : "anonymous";
		// Reading, incrementing and storing all happen under the class lock, so concurrent calls
		// in this JVM do not read the same last value.
		Integer localSafeId = LastLocalSafeIdCache.getLastLocalSafeId(username) + 1;
		setLastLocalSafeId(username, localSafeId);
		return root + localSafeId;
	}

	protected static void setLastLocalSafeId(final String username, final Integer localSafeId) {
		LastLocalSafeIdCache.getCache().put(username, localSafeId);
	}

    /**
     * Concatenates the days since the base date with the centiseconds of the
     * current day, padded to seven digits.
     */
	protected static String generateId() {
		// Example: 5 days after the base date at 123,456 centiseconds gives "5" + "0123456", which
		// is 50123456. The centiseconds come from epoch milliseconds, so they count from midnight
		// UTC.
		String daysAndCentiseconds = Integer.toString(BravelixDate.daysBetween(getBaseDate(), Calendar.getInstance()))
				+ String.format("%07d", (new Date().getTime() / 10) % ONE_DAY_IN_CENTISECONDS);
		return Long.toString(BravelixNumber.longValue(daysAndCentiseconds));
    }

    protected static void setLastSafeId(final String safeId) {
		lastSafeId = safeId;
	}
}
