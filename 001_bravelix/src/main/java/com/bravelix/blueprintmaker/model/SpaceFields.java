package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.confluence.BravelixBandanaManager;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixString;

import org.json.simple.parser.ParseException;

/**
 * System for saving the values of the fields used in a space blueprint so that,
 * when the settings of the space are edited, the fields can be initialized with
 * the current values.
 */
public class SpaceFields {

	public final static String SPACE_DATA_KEY = "com.bravelix.blueprintmaker.space.data";

	public static void saveFieldsToSpace(Space aSpace, FieldSwapper fieldSwapper) {
		BravelixBandanaManager.saveEntry(aSpace, SPACE_DATA_KEY, fieldSwapper.toJSON());
	}

	public static FieldSwapper savedFieldsForSpace(String spaceKey) throws ParseException {
		return savedFieldsForSpace(Confluence.getSpace(spaceKey));
	}

	public static FieldSwapper savedFieldsForSpace(Space aSpace) throws ParseException {
		FieldSwapper fieldSwapper = new FieldSwapper();
		fieldSwapper.addValues(readRawData(aSpace));
		return fieldSwapper;
	}

	protected static String readRawData(Space aSpace) {
		return BravelixBandanaManager.getEntry(aSpace, SPACE_DATA_KEY);
	}

	public static boolean isFromTemplate(Space aSpace) {
		return BravelixString.isSet(readRawData(aSpace));
	}

	public static boolean isFromTemplate(String spaceKey) {
		return BravelixString.isSet(readRawData(Confluence.getSpace(spaceKey)));
	}
}
