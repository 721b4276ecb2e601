/*
 * Static date helpers for a Confluence plugin covering arithmetic, formatting, day/week/month
 * boundaries, comparisons with today, Joda conversion and parsing. Date overloads mostly go
 * through toCalendar, which uses the JVM default zone, call the Calendar version, and convert back
 * with toDate. Values for "today" and the current month start from Confluence.getTimeNow in the
 * user's or a given zone and are trimmed to midnight by dateOnly. The boundary helpers build on
 * each other. Formatting goes through Confluence-supplied formatters, optionally followed by a
 * short time zone name. No state is kept between calls.
 */
package com.bravelix.core.util;

import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.core.datetime.FriendlyDateFormatter;
import com.atlassian.confluence.core.datetime.RequestTimeThreadLocal;
import com.atlassian.confluence.util.i18n.Message;
import com.bravelix.core.confluence.Confluence;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

public class BravelixDate {
	// ................................../11/25/2009 4:19 PM
	public final static String DATE_ONLY_FORMAT                      = "yyyy/MM/dd";
	public final static String MONTH_ONLY_FORMAT                     = "yyyy/MM";

	public final static String DEFAULT_DATE_TIME_FORMAT              = "MM/dd/yyyy h:mm a";
	public final static String DEFAULT_DATE_FORMAT                   = "MM/dd/yyyy";
	public final static String DEFAULT_TIME_FORMAT                   = "h:mm a";

	public final static String DATE_TIME_TIMEZONE_FORMAT             = DEFAULT_DATE_TIME_FORMAT
			+ " z";														// ..................11/25/2009
																		// 4:19
																		// PM
																		// Eastern
																		// Standard
																		// Time
	public final static String TIME_TIMEZONE_FORMAT                  = DEFAULT_TIME_FORMAT
			+ " z";														// ......................4:19
																		// PM
																		// Eastern
																		// Standard
																		// Time

	public final static String ICS_DATE_FORMAT                       = "yyyyMMdd'T'HHmmss'Z'";
	/**
	 * The 'Z' is a quoted literal, not an offset, so it is only accurate because formatISODateTime
	 * and parseISODate use the UTC formatter and UTC zone.
	 */
	public final static String ISO_DATE_FORMAT                       = "yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'";
	public final static String FORMAT_YYYY_MM_DD                     = "yyyy-MM-dd";

	// 86400000
	public final static double MILLISECONDS_PER_DAY                  = 24d
			* 60d * 60d * 1000d;
	/**
	 * The long literal 1000L makes the whole product long, so it does not overflow int; the value
	 * is 31,536,000,000 and counts every year as 365 days.
	 */
	public final static long   ONE_YEAR_IN_MILLISECONDS              = 1000L * 60 * 60
			* 24 * 365;

	// .............................................................. Date Math

	static public Calendar addDays(Calendar aDate, int number) {
		return addUnits(aDate, Calendar.DAY_OF_MONTH, number);
	}

	static public Date addDays(Date aDate, int number) {
		return addUnits(aDate, Calendar.DAY_OF_MONTH, number);
	}

	static public Calendar addMilliseconds(Calendar aDate, int number) {
		return addUnits(aDate, Calendar.MILLISECOND, number);
	}

	static public Date addMilliseconds(Date aDate, int number) {
		return addUnits(aDate, Calendar.MILLISECOND, number);
	}

	static public Calendar addMonths(Calendar aDate, int number) {
		return addUnits(aDate, Calendar.MONTH, number);
	}

	static public Date addMonths(Date aDate, int number) {
		return addUnits(aDate, Calendar.MONTH, number);
	}

	/**
	 * Works on a clone, so the caller's Calendar is unchanged. Calendar.add carries into larger
	 * fields and clamps the day, e.g. Jan 31 plus one MONTH gives the last day of February.
	 */
	static public Calendar addUnits(Calendar aDate, int dateField, int number) {
		Calendar adjustedDate = (Calendar)aDate.clone();
		adjustedDate.add(dateField, number);
		return adjustedDate;
	}

	/**
	 * Day and month boundaries are judged in the JVM default zone, because that is the zone
	 * toCalendar uses.
	 */
	static public Date addUnits(Date aDate, int dateField, int number) {
		return toDate(addUnits(toCalendar(aDate), dateField, number));
	}

	/**
	 * Only the zone changes; the instant stays the same, so the field values (hour, day) are
	 * recomputed as seen in the new zone.
	 */
	static public Calendar convert(Calendar aCalendar, TimeZone timeZone) {
		Calendar calendar = (Calendar)aCalendar.clone();
		calendar.setTimeZone(timeZone.getWrappedTimeZone());
		return calendar;
	}

	static public Calendar convert(Date aDate, TimeZone timeZone) {
		return convert(toCalendar(aDate), timeZone);
	}

	static public Date convertDate(Date aDate, TimeZone timeZone) {
		return toDate(convert(toCalendar(aDate), timeZone));
	}

	static public Calendar convertToSystemTimezone(Calendar aCalendar) {
		return convert(aCalendar, Confluence.getSystemTimeZone());
	}

	static public Calendar convertToUserTimezone(Calendar aCalendar) {
		return convert(aCalendar, Confluence.getUserTimeZone());
	}

	/**
	 * clear() wipes every field including time of day; the year, month and day are then read from
	 * the untouched original. The result is midnight in the original's zone, e.g. 11/25/2009 4:19
	 * PM EST becomes 11/25/2009 12:00 AM EST.
	 */
	static public Calendar dateOnly(Calendar aDate) {
		Calendar dateOnly = (Calendar)aDate.clone();
		dateOnly.clear();
		dateOnly.setTimeZone(aDate.getTimeZone());
		dateOnly.set(aDate.get(Calendar.YEAR), aDate.get(Calendar.MONTH), aDate
				.get(Calendar.DAY_OF_MONTH));
		return dateOnly;
	}

	static public Date dateOnly(Date aDate) {
		return dateOnly(toCalendar(aDate)).getTime();
	}

	/**
	 * Both days are trimmed to midnight, so time of day is ignored, and the result is negative
	 * when day2 is earlier. Rounding absorbs daylight-saving days: a 23-hour day gives 23/24 =
	 * 0.958, which rounds to 1.
	 */
	static public int daysBetween(Calendar day1, Calendar day2) {
		return (int)Math.round((dateOnly(day2).getTimeInMillis() - dateOnly(day1)
				.getTimeInMillis())
				/ MILLISECONDS_PER_DAY);
	}

	static public int daysBetween(Date day1, Date day2) {
		return daysBetween(toCalendar(day1), toCalendar(day2));
	}

	// ............................................................. Formatting

	static public String formatDateOnly(Date aDate, TimeZone timeZone) {
		return formatDateTime(aDate, timeZone, DEFAULT_DATE_FORMAT, true);
	}

	static public String formatDateTime(Calendar aCalendar, TimeZone timeZone) {
		return formatDateTime(aCalendar.getTime(), timeZone,
				DEFAULT_DATE_TIME_FORMAT);
	}

	static public String formatDateTime(Date aDate, TimeZone timeZone) {
		return formatDateTime(aDate, timeZone, DEFAULT_DATE_TIME_FORMAT);
	}

	static public String formatDateTime(Calendar aCalendar,
			TimeZone timeZone, boolean omitTimeZone) {
		return formatDateTime(aCalendar.getTime(), timeZone,
				DEFAULT_DATE_TIME_FORMAT, omitTimeZone);
	}

	static public String formatDateTime(Date aDate, TimeZone timeZone,
			boolean omitTimeZone) {
		return formatDateTime(aDate, timeZone, DEFAULT_DATE_TIME_FORMAT,
				omitTimeZone);
	}

	static public String formatDateTime(Calendar aCalendar,
			TimeZone timeZone, String dateFormat) {
		return formatDateTime(aCalendar.getTime(), timeZone, dateFormat);
	}

	static public String formatDateTime(Date aDate, TimeZone timeZone,
			String dateFormat) {
		return formatDateTime(aDate, timeZone, dateFormat, false);
	}

	static public String formatDateTime(Calendar aCalendar,
			TimeZone timeZone, String dateFormat, boolean omitTimeZone) {
		return formatDateTime(aCalendar.getTime(), timeZone, dateFormat,
				omitTimeZone);
	}

	/**
	 * A null date yields an empty string rather than an exception. Otherwise the pattern is
	 * rendered in timeZone, and unless omitTimeZone is set the short zone name is appended after a
	 * space, e.g. "11/25/2009 4:19 PM PST".
	 */
	static public String formatDateTime(Date aDate, TimeZone timeZone,
			String dateFormat, boolean omitTimeZone) {
		if (aDate == null) { return ""; }
		return Confluence.getDateFormatter(timeZone).formatGivenString(dateFormat,
				aDate)
				+ (omitTimeZone ? "" : " " + formatShortTimeZone(timeZone));
	}

	static public String formatFriendlyDate(Calendar calendar) {
		return formatFriendlyDate(toDate(calendar));
	}

	/**
	 * The reference time is the request time when RequestTimeThreadLocal has one, otherwise now.
	 * The formatter returns a message key with arguments, which Confluence.getText resolves into
	 * localized text.
	 */
	static public String formatFriendlyDate(Date date) {
		FriendlyDateFormatter friendlyDateFormatter = new FriendlyDateFormatter(
				RequestTimeThreadLocal.getTimeOrNow(), 
				Confluence.getUserDateFormatter());
		Message message = friendlyDateFormatter.getFormatMessage(date);
		return Confluence.getText(message.getKey(), message.getArguments());
	}

	static public String formatFriendlyDate(Timestamp timestamp) {
		return formatFriendlyDate(new Date(timestamp.getTime()));
	}

	static public String formatISODateTime() {
		return formatISODateTime(new Date());
	}

	/**
	 * Formatting uses the UTC formatter, so the output is the UTC wall time and the literal Z
	 * suffix is correct.
	 */
	static public String formatISODateTime(Date aDate) {
		return Confluence.getUTCDateFormatter().formatGivenString(ISO_DATE_FORMAT,
				aDate);
	}

	static public String formatIcsDateTime() {
		return formatIcsDateTime(new Date());
	}

	static public String formatIcsDateTime(Date aDate) {
		return Confluence.getUTCDateFormatter().formatGivenString(ICS_DATE_FORMAT,
				aDate);
	}

	static public String formatLongMonthYear(Calendar aCalendar) {
		return Confluence.getUserDateFormatter().formatGivenString("MMMM yyyy",
				aCalendar.getTime());
	}

	/**
	 * Passing false requests the standard-time name, so the abbreviation stays in its standard
	 * form even while daylight saving is in effect.
	 */
	static public String formatShortTimeZone(TimeZone timeZone) {
		// ...................................................... returns PST
		return timeZone.getWrappedTimeZone().getDisplayName(false,
				java.util.TimeZone.SHORT);
	}

	static public String formatShortYearMonth(Calendar aCalendar) {
		return Confluence.getUserDateFormatter().formatGivenString(MONTH_ONLY_FORMAT,
				aCalendar.getTime());
	}

	static public String formatSimpleDate(Calendar aCalendar) {
		return (aCalendar == null) ? "" : formatSimpleDate(aCalendar.getTime());
	}

	/**
	 * Null yields an empty string. The output is year-month-day with dashes, in the user's
	 * formatter, e.g. 2009-11-25.
	 */
	static public String formatSimpleDate(Date aDate) {
		return (aDate == null) ? "" : Confluence.getUserDateFormatter()
				.formatGivenString(FORMAT_YYYY_MM_DD, aDate);
	}

	static public String formatSystemDateTime(Date aDate) {
		return formatDateTime(aDate, Confluence.getSystemTimeZone(),
				DEFAULT_DATE_TIME_FORMAT);
	}

	static public String formatTime(Calendar aCalendar, TimeZone timeZone) {
		return formatTime(aCalendar, timeZone, false);
	}

	static public String formatTime(Calendar aCalendar, TimeZone timeZone,
			boolean omitTimeZone) {
		return formatDateTime(aCalendar, timeZone, DEFAULT_TIME_FORMAT,
				omitTimeZone);
	}

	static public String formatTime(Date aDate, TimeZone timeZone) {
		return formatTime(aDate, timeZone, false);
	}

	static public String formatTime(Date aDate, TimeZone timeZone,
			boolean omitTimeZone) {
		return formatDateTime(aDate, timeZone, DEFAULT_TIME_FORMAT, omitTimeZone);
	}

	// ..................................................... Getting Date Parts

	static public Calendar getCalendar(int year, int month, int day) {
		// month is 1-based and converted to Calendar's 0-based MONTH, and day is raised to at
		// least 1, so getCalendar(2009, 11, 0) gives Nov 1 2009. After clear() the time is
		// midnight in the JVM default zone. Days past the month's end roll over because Calendar
		// is lenient, e.g. (2009, 2, 30) gives March 2.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, Math.max(1, day));
		return calendar;
	}

	static public DateFormat getDateOnlyFormat() {
		return new SimpleDateFormat(DATE_ONLY_FORMAT);
	}

	/**
	 * Midnight of the next day minus one millisecond gives 23:59:59.999 of the same day, in
	 * aCalendar's zone.
	 */
	static public Calendar getEndOfDay(Calendar aCalendar) {
		Calendar date = dateOnly(aCalendar);
		date.add(Calendar.DAY_OF_MONTH, 1);
		date.add(Calendar.MILLISECOND, -1);
		return date;
	}

	static public Calendar getEndOfDay() {
		return getEndOfDay(Confluence.getUserTimeZone());
	}

	static public Calendar getEndOfDay(TimeZone timeZone) {
		return getEndOfDay(getToday(timeZone));
	}

	static public Calendar getFirstDayOfMonth(Calendar aCalendar) {
		Calendar date = dateOnly((Calendar)aCalendar.clone());
		date.set(Calendar.DAY_OF_MONTH, 1);
		return date;
	}

	/**
	 * Unlike getCalendar and getPeriodEnd, month here is Calendar's 0-based MONTH value (0 =
	 * January). The day-of-month and midnight time come from getFirstDayOfThisMonth in the user
	 * zone.
	 */
	static public Calendar getFirstDayOfMonth(int year, int month) {
		Calendar date = getFirstDayOfThisMonth();
		date.set(Calendar.YEAR, year);
		date.set(Calendar.MONTH, month);
		return date;
	}

	static public Calendar getFirstDayOfMonthAfter(Calendar aCalendar) {
		Calendar date = getFirstDayOfMonth(aCalendar);
		date.add(Calendar.MONTH, 1);
		return date;
	}

	static public Calendar getFirstDayOfNextMonth() {
		return getFirstDayOfNextMonth(Confluence.getUserTimeZone());
	}

	/**
	 * Steps to the last day of the current month and adds one day, which lands on the 1st of the
	 * next month, including across a year end.
	 */
	static public Calendar getFirstDayOfNextMonth(TimeZone timeZone) {
		Calendar date = getFirstDayOfThisMonth(timeZone);
		date = getLastDayOfMonth(date);
		date.add(Calendar.DAY_OF_MONTH, 1);
		return date;
	}

	static public Calendar getFirstDayOfThisMonth() {
		return getFirstDayOfThisMonth(Confluence.getUserTimeZone());
	}

	static public Calendar getFirstDayOfThisMonth(TimeZone timeZone) {
		Calendar date = getToday(timeZone);
		date.set(Calendar.DAY_OF_MONTH, 1);
		return date;
	}

	static public Calendar getFirstDayOfThisWeek() {
		return getFirstDayOfThisWeek(Confluence.getUserTimeZone());
	}

	static public Calendar getFirstDayOfThisWeek(TimeZone timeZone) {
		return getFirstDayOfWeek(getToday(timeZone));
	}

	/**
	 * DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting (value - 1) days always
	 * lands on Sunday, whatever the locale's first day of week. A Wednesday (4) moves back 3 days.
	 */
	static public Calendar getFirstDayOfWeek(Calendar aCalendar) {
		Calendar date = dateOnly((Calendar)aCalendar.clone());
		date.add(Calendar.DAY_OF_MONTH, -1
				* (date.get(Calendar.DAY_OF_WEEK) - 1));
		return date;
	}

	static public Calendar getLastDayOfMonth(Calendar aCalendar) {
		Calendar date = getFirstDayOfMonth(aCalendar);
		date.add(Calendar.MONTH, 1);
		date.add(Calendar.DAY_OF_MONTH, -1);
		return date;
	}

	static public Calendar getLastDayOfMonth(int year, int month) {
		return getLastDayOfMonth(getFirstDayOfMonth(year, month));
	}

	static public Calendar getLastDayOfLastMonth() {
		return getLastDayOfLastMonth(Confluence.getUserTimeZone());
	}

	static public Calendar getLastDayOfLastMonth(TimeZone timeZone) {
		Calendar date = getFirstDayOfThisMonth(timeZone);
		date.add(Calendar.DAY_OF_MONTH, -1);
		return date;
	}

	static public Calendar getLastDayOfNextMonth() {
		return getLastDayOfNextMonth(Confluence.getUserTimeZone());
	}

	static public Calendar getLastDayOfNextMonth(TimeZone timeZone) {
		return getLastDayOfMonth(getFirstDayOfNextMonth(timeZone));
	}

	static public Calendar getLastDayOfThisMonth() {
		return getLastDayOfMonth(getFirstDayOfThisMonth());
	}

	/**
	 * Sunday of the current week in the user zone plus 6 days gives Saturday at midnight.
	 */
	static public Calendar getLastDayOfThisWeek() {
		Calendar date = getFirstDayOfThisWeek();
		date.add(Calendar.DAY_OF_MONTH, 6);
		return date;
	}

	static public Calendar getLastDayOfWeek(Calendar aCalendar) {
		Calendar date = getFirstDayOfWeek(aCalendar);
		date.add(Calendar.DAY_OF_MONTH, 6);
		return date;
	}

	/**
	 * The month is read in the JVM default zone, not the user zone, and is returned 1-based
	 * (January = 1).
	 */
	static public int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	static public DateFormat getMonthOnlyFormat() {
		return new SimpleDateFormat(MONTH_ONLY_FORMAT);
	}

	static public Calendar getPeriodEnd(int year, int month) {
		return getPeriodEnd(year, month, 0);
	}

	/**
	 * day 0 means the last day of the month. YEAR and MONTH are set before getActualMaximum is
	 * read, so the month length is correct, e.g. getPeriodEnd(2009, 2) gives Feb 28 2009
	 * 23:59:59.999 in the JVM default zone.
	 */
	static public Calendar getPeriodEnd(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, (day == 0) ? calendar
				.getActualMaximum(Calendar.DAY_OF_MONTH) : day);
		calendar.set(Calendar.HOUR_OF_DAY, calendar
				.getActualMaximum(Calendar.HOUR_OF_DAY));
		calendar.set(Calendar.MINUTE, calendar
				.getActualMaximum(Calendar.MINUTE));
		calendar.set(Calendar.SECOND, calendar
				.getActualMaximum(Calendar.SECOND));
		calendar.set(Calendar.MILLISECOND, calendar
				.getActualMaximum(Calendar.MILLISECOND));
		return calendar;
	}

	static public Calendar getToday() {
		return getToday(Confluence.getUserTimeZone());
	}

	static public Calendar getTodayDateOnly() {
		return dateOnly(getToday());
	}

	/**
	 * The current time in timeZone comes from Confluence.getTimeNow, and dateOnly trims it to
	 * midnight.
	 */
	static public Calendar getToday(TimeZone timeZone) {
		return dateOnly(Confluence.getTimeNow(timeZone));
	}

	static public int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * A strict comparison of instants: equal times give false. The Calendars' zones do not matter.
	 */
	static public boolean isAfter(Calendar day1, Calendar day2) {
		return day1.getTimeInMillis() > day2.getTimeInMillis();
	}

	static public boolean isAfter(Date day1, Date day2) {
		return day1.getTime() > day2.getTime();
	}

	static public boolean isBefore(Calendar day1, Calendar day2) {
		return day1.getTimeInMillis() < day2.getTimeInMillis();
	}

	static public boolean isBefore(Date day1, Date day2) {
		return day1.getTime() < day2.getTime();
	}

	/**
	 * The calendar is first moved to the user zone and then trimmed, so the comparison is by
	 * calendar day as the user sees it, not by instant.
	 */
	static public boolean isAfterToday(Calendar calendar) {
		return isAfter(dateOnly(convertToUserTimezone(calendar)), getTodayDateOnly());
	}

	static public boolean isAfterToday(Date date) {
		return isAfterToday(toCalendar(date));
	}

	static public boolean isBeforeToday(Calendar calendar) {
		return isBefore(dateOnly(convertToUserTimezone(calendar)), getTodayDateOnly());
	}

	static public boolean isBeforeToday(Date date) {
		return isBeforeToday(toCalendar(date));
	}

	/**
	 * Calendar.equals compares the zone and calendar settings as well as the instant, so both
	 * sides must be midnights built the same way.
	 */
	static public boolean isToday(Calendar calendar) {
		return getTodayDateOnly().equals(
				dateOnly(convertToUserTimezone(calendar)));
	}

	static public boolean isToday(Date date) {
		return isToday(toCalendar(date));
	}

	static public boolean isWeekend(Calendar calendar) {
        return isWeekend(calendar.getTime());
	}

	static public boolean isWeekend(Calendar calendar, TimeZone timeZone) {
        return isWeekend(calendar.getTime(), timeZone);
	}

    static public boolean isWeekend(Date date) {
        return isWeekend(date, Confluence.getUserTimeZone());
	}

    /**
     * The weekday is evaluated in the given zone, so the same instant can be a Friday in one zone
     * and a Saturday in another.
     */
    static public boolean isWeekend(Date date, TimeZone timeZone) {
		DateTime joda = joda(date, timeZone);
        return 
            joda.getDayOfWeek() == DateTimeConstants.SATURDAY ||
            joda.getDayOfWeek() == DateTimeConstants.SUNDAY;
	}

	static public DateTime joda(Calendar calendar) {
		return joda(calendar.getTime());
	}

	static public DateTime joda(Calendar calendar, TimeZone timeZone) {
		return joda(calendar.getTime(), timeZone);
	}

	static public DateTime joda(Date date) {
		return joda(date, Confluence.getUserTimeZone());
	}

	/**
	 * Keeps the instant and attaches the Joda equivalent of the wrapped java.util.TimeZone, so
	 * field getters report values in that zone.
	 */
	static public DateTime joda(Date date, TimeZone timeZone) {
		return new DateTime(date,
				DateTimeZone.forTimeZone(timeZone.getWrappedTimeZone()));
	}

	// ................................................................ Parsing

	static public Calendar parseCalendar(String dateString)
			throws java.text.ParseException {
		return toCalendar(parseDate(dateString));
	}

	static public Date parseDate(String dateString)
			throws java.text.ParseException {
		return parseDate(dateString, Confluence.getTimeZone());
	}

	static public Date parseDate(String dateString, TimeZone timeZone)
			throws java.text.ParseException {
		return parseDate(FORMAT_YYYY_MM_DD, dateString, timeZone);
	}

	/**
	 * Non-lenient parsing rejects out-of-range values such as 2009-02-30 with a ParseException
	 * instead of rolling them over. A null timeZone leaves the formatter in the JVM default zone.
	 * DateFormat.parse(String) reads from the start of the string and can stop before its end.
	 */
	static public Date parseDate(String dateFormat, String dateString,
			TimeZone timeZone) throws java.text.ParseException {
		DateFormat formatter = new SimpleDateFormat(dateFormat, 
				Confluence.getLocale());
		formatter.setLenient(false);
		if (timeZone != null) {
			formatter.setTimeZone(timeZone.getWrappedTimeZone());
		}
		return formatter.parse(dateString);
	}

	static public Date parseDateForSystemTimeZone(String dateFormat,
			String dateString) throws java.text.ParseException {
		return parseDate(dateFormat, dateString, Confluence
				.getSystemTimeZone());
	}

	static public Date parseDateForUserTimeZone(String dateFormat,
			String dateString) throws java.text.ParseException {
		return parseDate(dateFormat, dateString, Confluence.getTimeZone());
	}

	static public Calendar parseDateOnly(String dateOnly)
			throws java.text.ParseException {
		return parseDateOnly(dateOnly, DATE_ONLY_FORMAT);
	}

	/**
	 * Unlike parseDate, this formatter is lenient and uses the JVM default zone and locale; the
	 * parsed instant is then trimmed to midnight.
	 */
	static public Calendar parseDateOnly(String dateOnly,
			String format) throws java.text.ParseException {
		return dateOnly(toCalendar((new SimpleDateFormat(format))
				.parse(dateOnly)));
	}

	static public Date parseICSDate(String dateString)
			throws java.text.ParseException {
		//................yyyyMMdd'T'HHmmss'Z'
		return parseDate(ICS_DATE_FORMAT, dateString, Confluence.getUTCTimeZone());
	}

	static public Date parseISODate(String dateString)
			throws java.text.ParseException {
		//................yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'
		return parseDate(ISO_DATE_FORMAT, dateString, Confluence.getUTCTimeZone());
	}

	/**
	 * The yyyy/MM pattern has no day, so "2009/11" parses to Nov 1 2009; dateOnly and the set to
	 * day 1 make the result midnight on the 1st.
	 */
	static public Calendar parseMonthOnly(String monthOnly)
			throws java.text.ParseException {
		Calendar date = toCalendar(BravelixDate.getMonthOnlyFormat().parse(
				monthOnly));
		date = dateOnly(date);
		date.set(Calendar.DAY_OF_MONTH, 1);
		return date;
	}

	// ................................................................. Casting

	static public Calendar toCalendar(Date date) {
		// Null passes through as null. The Calendar uses the JVM default zone and locale, which
		// fixes the zone that later field math is done in.
		if (date == null) { return null; }
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	static public Date toDate(Calendar calendar) {
		return (calendar == null) ? null : new Date(calendar.getTimeInMillis());
	}

	static public java.sql.Date toSqlDate(Calendar calendar) {
		return (calendar == null) ? null : new java.sql.Date(calendar
				.getTimeInMillis());
	}

	/**
	 * Adds 10^length so the sum always has a leading 1, then drops that digit: zeroPad(7, 3) gives
	 * 7 + 1000 = 1007, which becomes "007".
	 */
	static public String zeroPad(int anInt, int length) {
		int paddedNum = anInt + (int)Math.pow(10, length);
		String paddedString = Integer.toString(paddedNum);
		return paddedString.substring(1);
	}
}
