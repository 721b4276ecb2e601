/*
 * Unit checks of the core utility classes without a host: ordered and sorted maps, lenient number
 * parsing, string splitting and pattern matching, properties and their JSON form, calendar
 * arithmetic, zip reading and file reading.
 */
package com.bravelix.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BravelixUtilTest {

	@Test
	void orderedMapKeepsKeysInTheOrderTheyWerePut() {
		BravelixOrderedMap<String, Integer> map = new BravelixOrderedMap<>();
		map.put("zeta", 1);
		map.put("alpha", 2);
		map.put("mid", 3);
		// putIfAbsent on a key that is already present neither changes its value nor moves it in
		// the key order.
		map.putIfAbsent("alpha", 9);
		assertEquals(List.of("zeta", "alpha", "mid"), map.getKeysInOrder());
		assertEquals(2, map.get("alpha"));
	}

	@Test
	void numbersFromStringsGiveZeroForBadInput() {
		// Surrounding spaces are trimmed, while a non-digit inside the text, null or an empty
		// string gives 0 instead of an exception.
		assertEquals(42L, BravelixNumber.longValue(" 42 "));
		assertEquals(0L, BravelixNumber.longValue("4x2"));
		assertEquals(0L, BravelixNumber.longValue(null));
		assertEquals(-7, BravelixNumber.parseInteger("-7"));
		assertEquals(0, BravelixNumber.integerValue(""));
		// Only 3 or 4 pass, so the result must stay within the two bounds given.
		int random = BravelixNumber.randomNumber(3, 4);
		assertEquals(true, random == 3 || random == 4);
	}

	@Test
	void propertiesBecomeAJsonObject() {
		BravelixProperties properties = new BravelixProperties();
		properties.put("colour", "blue");
		properties.put("size", "a=b");
		// The two sides are compared as maps, so the key order of the JSON text does not matter;
		// an = inside a value is kept.
		assertEquals(new org.json.JSONObject("{\"colour\":\"blue\",\"size\":\"a=b\"}").toMap(),
				new org.json.JSONObject(properties.toJSON().toString()).toMap());
	}

	@Test
	void mapSortsKeysByValueComparesAndDropsBlanks() {
		BravelixMap<String, String> names = new BravelixMap<>();
		names.put("ZZ", "Alpha");
		names.put("AA", "Gamma");
		names.put("MM", "Beta");
		// Keys come back ordered by their values, Alpha, Beta, Gamma, and not by the keys
		// themselves.
		assertEquals(List.of("ZZ", "MM", "AA"), names.getKeysSortedByValues());

		Map<String, String> one = new HashMap<>(Map.of("a", "1", "b", "2"));
		Map<String, String> two = new HashMap<>(Map.of("a", "1", "b", "3"));
		assertFalse(BravelixMap.equals(one, two));
		// Two null maps count as equal.
		assertTrue(BravelixMap.equals(null, null));
		// Only the listed keys are compared: a matches, while b differs as 2 against 3.
		assertTrue(BravelixMap.equalsKeySubset(one, two, List.of("a")));
		assertFalse(BravelixMap.equalsKeySubset(one, two, List.of("a", "b")));

		// Map.of refuses null values and its maps are immutable, so the null entry is added to a
		// HashMap copy that removeBlanks can edit in place.
		Map<String, String> parameters = new HashMap<>(Map.of("name", "x", "empty", " "));
		parameters.put("none", null);
		BravelixMap.removeBlanks(parameters);
		// Both the null value and the whitespace-only value are removed.
		assertEquals(Map.of("name", "x"), parameters);
	}

	@Test
	void stringsSplitMatchPatternsAndReadProperties() {
		assertEquals(List.of("a", "b", "c"), BravelixString.split("  a b\tc "));
		// Items are trimmed, and the empty item after the trailing comma is dropped.
		assertEquals(List.of("one", "two words"), BravelixString.splitCommaSeparated("one , two words,"));
		// Splits at the first separator only and trims both parts, so a:b stays whole.
		assertEquals(List.of("key", "a:b"), BravelixString.splitOnFirst("key : a:b", ":"));
		assertTrue(BravelixString.split(null).isEmpty());

		// A pattern ending in .* matches by prefix, and any other pattern must match exactly, so
		// exact.key.more fails. A value that is not a string matches nothing.
		List<String> metadata = List.of("com.bravelix.*", "exact.key");
		assertTrue(BravelixString.matchesAnyPattern("com.bravelix.blueprintmaker.page.data", metadata));
		assertTrue(BravelixString.matchesAnyPattern("exact.key", metadata));
		assertFalse(BravelixString.matchesAnyPattern("exact.key.more", metadata));
		assertFalse(BravelixString.matchesAnyPattern(42, metadata));

		// Each line splits at its first =, so the value of title is A = B. The line with no = is
		// skipped, leaving two properties.
		BravelixProperties properties = BravelixString.getProperties("title=A = B\nno separator\nowner=me");
		assertEquals("A = B", properties.getProperty("title"));
		assertEquals("me", properties.getProperty("owner"));
		assertEquals(2, properties.size());
	}

	@Test
	void datesCountDaysAndFindMonthEnds() {
		// Months count from 1, so month 2 gives a 29-day month here because the year is a leap
		// year.
		Calendar leapFebruary = BravelixDate.getCalendar(2024, 2, 10);
		assertEquals(29, BravelixDate.getLastDayOfMonth(leapFebruary).get(Calendar.DAY_OF_MONTH));
		assertEquals(1, BravelixDate.getFirstDayOfMonth(leapFebruary).get(Calendar.DAY_OF_MONTH));
		// A whole leap year counts 366 days.
		assertEquals(366, BravelixDate.daysBetween(BravelixDate.getCalendar(2024, 1, 1), BravelixDate.getCalendar(2025, 1, 1)));
		assertTrue(BravelixDate.isBefore(BravelixDate.getCalendar(2016, 6, 30), BravelixDate.getCalendar(2016, 7, 1)));
		// The end of the day keeps the day of the month and moves to hour 23.
		Calendar endOfDay = BravelixDate.getEndOfDay(leapFebruary);
		assertEquals(10, endOfDay.get(Calendar.DAY_OF_MONTH));
		assertEquals(23, endOfDay.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	void zipFileInItsOwnFolderKeepsTheFolder(@TempDir File folder) throws Exception {
		File zip = new File(folder, "theme.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("style.css"));
			out.write("body {}".getBytes());
		}
		File neighbour = new File(folder, "notes.txt");
		Files.writeString(neighbour.toPath(), "keep");
		// Opening the archive must leave the other files in its folder in place, and its first
		// entry is the one written above.
		BravelixZipFile zipFile = new BravelixZipFile(zip);
		assertTrue(neighbour.exists());
		assertEquals("style.css", zipFile.getEntries().get(0).getName());
	}

	@Test
	void filesAreClosedAfterReading(@TempDir File folder) throws Exception {
		File file = new File(folder, "a.properties");
		Files.writeString(file.toPath(), "colour=blue");
		// Counts this process's open file descriptors through /proc, which exists only on Linux.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			BravelixFile.readBytes(file);
			BravelixFile.inputStreamUTF8(file);
			assertEquals("blue", BravelixFile.readProperties(file).getProperty("colour"));
		}
		// Twenty rounds of three reads would leak 60 descriptors at one per call, far above the
		// allowance of 10. A steady leak therefore fails the test, while a few descriptors opened
		// elsewhere in the meantime do not.
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}
}
