package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixString;

import org.json.simple.parser.ParseException;

/**
 * System for saving the values of the fields used in a page blueprint by the
 * page so that, when it is edited, the fields can be initialized with the
 * current values.
 */
public class PageFields {

	/**
	 * Changing this key hides data already saved on existing pages.
	 */
	public static final String PAGE_DATA_KEY = "com.bravelix.blueprintmaker.page.data";

	/**
	 * Save the values and contexts of the fields used in the current blueprint
	 * as a property of the page that was created by the blueprint.
	 */
	public static void saveFieldsToPage(AbstractPage toPage, FieldSwapper fieldSwapper) {
		Confluence.saveTextData(PAGE_DATA_KEY, fieldSwapper.toJSON(), toPage);
	}

	/**
	 * When a page is edited, the fields used by the blueprint that created the
	 * page should be initialized with the current values. Return any and all
	 * previously saved values and contexts.
	 */
	public static FieldSwapper savedFieldsForPage(long pageId) throws ParseException {
		return savedFieldsForPage(Confluence.getPageOrBlogPost(pageId));
	}

	public static FieldSwapper savedFieldsForPage(AbstractPage page) throws ParseException {
		// Returns null, not an empty swapper, for pages without saved data; callers must check for
		// null.
		if (!isFromTemplate(page)) {
			return null;
		}
		FieldSwapper fieldSwapper = new FieldSwapper();
		fieldSwapper.addValues(readRawData(page));
		return fieldSwapper;
	}

	public static String readRawData(AbstractPage page) {
		return Confluence.getTextData(PAGE_DATA_KEY, page);
	}

	public static boolean isFromTemplate(AbstractPage page) {
		// A page counts as blueprint-created only when text is stored under PAGE_DATA_KEY, so
		// saving and detection share one key.
		return BravelixString.isSet(readRawData(page));
	}

	public static String pageTempateId(AbstractPage page) {
		AbstractPage blueprintPage = pageTemplate(page);
		// Callers get an empty string rather than null when there is no template.
		return (blueprintPage == null) ? "" : blueprintPage.getIdAsString();
	}

	/**
	 * Get the saved template for a page.
	 */
	public static AbstractPage pageTemplate(AbstractPage page) {
		if (page == null) {
			return null;
		}
		try {
			FieldSwapper fieldSwapper = savedFieldsForPage(page);
			return (fieldSwapper == null) ? null : fieldSwapper.getBlueprintPageFromSavedTemplateId();
		} catch (ParseException ex) {
			BravelixLog.logDebug("Unable to read saved blueprint fields for page: " + page);
			return null;
		}
	}
}
