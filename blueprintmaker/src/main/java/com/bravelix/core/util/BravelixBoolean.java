/*
 * Parses yes, true or on in any letter case as true and anything else, null included, as false,
 * and turns booleans back into yes or no.
 */
package com.bravelix.core.util;

public class BravelixBoolean {
	protected static final String YES = "yes";
	protected static final String NO = "no";
	protected static final String ON = "on";
	protected static final String OFF = "off";
	protected static final String TRUE = "true";
	protected static final String FALSE = "false";

	public static boolean booleanValue(String value) {
		return YES.equalsIgnoreCase(value)
			|| TRUE.equalsIgnoreCase(value)
			|| ON.equalsIgnoreCase(value);
	}

	/**
	 * An unset value falls back to the default, with BravelixString.isSet deciding what counts as
	 * unset.
	 */
	public static boolean booleanValue(String value, boolean defaultValue) {
		return BravelixString.isSet(value) ? booleanValue(value) : defaultValue;
	}

	public static String valueFromBoolean(boolean aBoolean) {
		return (aBoolean ? YES : NO);
	}
}
