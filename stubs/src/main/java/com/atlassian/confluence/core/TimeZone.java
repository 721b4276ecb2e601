// Stand-in for Confluence: no part of the plug-in.
// A time zone as Confluence offers it; wraps java.util.TimeZone.
package com.atlassian.confluence.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TimeZone {

	private final java.util.TimeZone wrapped;

	private TimeZone(java.util.TimeZone wrapped) {
		this.wrapped = wrapped;
	}

	/** The time zone with the id ("GMT", "Europe/Berlin"...); GMT for an unknown id. */
	public static TimeZone getInstance(String id) {
		return new TimeZone(java.util.TimeZone.getTimeZone(id));
	}

	/** All time zones, sorted by their offset and then their id. */
	public static List<TimeZone> getSortedTimeZones() {
		List<TimeZone> zones = new ArrayList<>();
		for (String id : java.util.TimeZone.getAvailableIDs()) {
			zones.add(getInstance(id));
		}
		zones.sort(Comparator.comparingInt((TimeZone zone) -> zone.wrapped.getRawOffset())
				.thenComparing(TimeZone::getID));
		return zones;
	}

	public String getID() {
		return wrapped.getID();
	}

	public java.util.TimeZone getWrappedTimeZone() {
		return (java.util.TimeZone) wrapped.clone();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TimeZone && getID().equals(((TimeZone) other).getID());
	}

	@Override
	public int hashCode() {
		return getID().hashCode();
	}

	@Override
	public String toString() {
		return getID();
	}
}
