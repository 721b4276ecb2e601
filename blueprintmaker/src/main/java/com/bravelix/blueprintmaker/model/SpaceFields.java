/*
 * Saves a space's blueprint field values as FieldSwapper JSON in a Bandana entry on that space,
 * and reads them back into a new FieldSwapper. A space counts as made from a template when that
 * entry passes BravelixString.isSet. Writers and readers share one fixed entry key, so both must
 * keep using the same string.
 */
package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.confluence.BravelixBandanaManager;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixString;

import org.json.simple.parser.ParseException;

public class SpaceFields {

    public static void saveFieldsToSpace(Space aSpace, FieldSwapper fieldSwapper) {
        BravelixBandanaManager.saveEntry(aSpace,
                "com.bravelix.blueprintmaker.space.data", fieldSwapper.toJSON());
    }

    public static FieldSwapper savedFieldsForSpace(String spaceKey) throws ParseException {
        return savedFieldsForSpace(Confluence.getSpace(spaceKey));
    }

    /**
     * Starts from an empty FieldSwapper and adds the stored values. Malformed stored JSON surfaces
     * as the ParseException.
     */
    public static FieldSwapper savedFieldsForSpace(Space aSpace) throws ParseException {
        FieldSwapper fieldSwapper = new FieldSwapper();
        fieldSwapper.addValues(readRawData(aSpace));

        return fieldSwapper;
    }

    protected static String readRawData(Space aSpace) {
        return BravelixBandanaManager.getEntry(aSpace, "com.bravelix.blueprintmaker.space.data");
    }

    public static boolean isFromTemplate(Space aSpace) {
        return BravelixString.isSet(readRawData(aSpace));
    }

    /**
     * Same test as the Space overload, after resolving the key through Confluence.getSpace.
     */
    public static boolean isFromTemplate(String spaceKey) {
        return BravelixString.isSet(readRawData(Confluence.getSpace(spaceKey)));
    }
}
