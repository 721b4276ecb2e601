package com.bravelix.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

class BravelixUtilTest {

	@Test
	void orderedMapKeepsKeysInTheOrderTheyWerePut() {
		BravelixOrderedMap<String, Integer> map = new BravelixOrderedMap<>();
		map.put("zeta", 1);
		map.put("alpha", 2);
		map.put("mid", 3);
		map.putIfAbsent("alpha", 9);
		assertEquals(List.of("zeta", "alpha", "mid"), map.getKeysInOrder());
		assertEquals(2, map.get("alpha"));
	}

	@Test
	void numbersFromStringsGiveZeroForBadInput() {
		assertEquals(42L, BravelixNumber.longValue(" 42 "));
		assertEquals(0L, BravelixNumber.longValue("4x2"));
		assertEquals(0L, BravelixNumber.longValue(null));
		assertEquals(-7, BravelixNumber.parseInteger("-7"));
		assertEquals(0, BravelixNumber.integerValue(""));
		int random = BravelixNumber.randomNumber(3, 4);
		assertEquals(true, random == 3 || random == 4);
	}

	@Test
	void propertiesBecomeAJsonObject() {
		BravelixProperties properties = new BravelixProperties();
		properties.put("colour", "blue");
		properties.put("size", "a=b");
		assertEquals(new org.json.JSONObject("{\"colour\":\"blue\",\"size\":\"a=b\"}").toMap(),
				new org.json.JSONObject(properties.toJSON().toString()).toMap());
	}
}
