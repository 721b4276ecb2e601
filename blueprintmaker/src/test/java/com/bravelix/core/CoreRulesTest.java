/*
 * Checks core helpers inside the host: finding macros in storage format by a parameter, filtering
 * pages by labels, resolving site addresses to pages, time formatting and today checks across time
 * zones, and composing CQL.
 */
package com.bravelix.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.bravelix.blueprintmaker.HostTest;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.confluence.MacroParser;
import com.bravelix.core.search.CQLComposer;
import com.bravelix.core.util.BravelixDate;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Rules of the core that the jobs rest on, run in the console host. */
class CoreRulesTest extends HostTest {

	@Test
	void macrosAreFoundByParameterWhenNoNameIsGiven() throws Exception {
		String storage = "<ac:structured-macro ac:name=\"data-template-field\"><ac:parameter ac:name=\"name\">Owner</ac:parameter></ac:structured-macro>"
				+ "<ac:structured-macro ac:name=\"info\"><ac:parameter ac:name=\"name\">Note</ac:parameter></ac:structured-macro>";
		// With a null macro name, only the parameter name=Owner decides. The info macro also has a
		// name parameter, but its value Note does not match.
		List<MacroDefinition> owners = MacroParser.extractMacrosFromStorageFormat(page("DOC", "Documentation Home"), storage, null, "name", "Owner");
		assertEquals(List.of("data-template-field"), owners.stream().map(MacroDefinition::getName).toList());
	}

	@Test
	void pagesAreFilteredByAllOrAnyOfTheLabels() {
		run("page DOC Both body=<p>b</p>", "page DOC One body=<p>o</p>", "page DOC None body=<p>n</p>");
		Page both = page("DOC", "Both");
		Page one = page("DOC", "One");
		for (String label : List.of("alpha", "beta", "extra")) {
			Confluence.addLabel(label, both);
		}
		Confluence.addLabel("alpha", one);
		List<AbstractPage> pages = List.of(both, one, page("DOC", "None"));
		// True demands every listed label and false any one of them. An extra label such as extra
		// does not exclude a page, and results keep the input order.
		assertEquals(List.of(both), Confluence.filterByLabels(pages, List.of("alpha", "beta"), true));
		assertEquals(List.of(both, one), Confluence.filterByLabels(pages, List.of("alpha", "beta"), false));
	}

	@Test
	void siteAddressLeadsToTheSiteHomePage() {
		Confluence.setSiteHomeSpaceKey("DOC");
		// The bare base URL leads to the home page of the space set as site home, while a display
		// URL with + for spaces leads to that page.
		assertEquals(page("DOC", "Documentation Home"), Confluence.getPageForUrl(Confluence.getBaseUrl()));
		assertEquals(page("BP", "Blueprints Home"), Confluence.getPageForUrl(Confluence.getBaseUrl() + "/display/BP/Blueprints+Home"));
	}

	@Test
	void timesAndTodayFollowTheTimeZones() {
		TimeZone utc = TimeZone.getInstance("UTC");
		Calendar now = Calendar.getInstance();
		assertEquals(BravelixDate.formatTime(now, utc, false), BravelixDate.formatTime(now, utc));
		assertEquals(BravelixDate.formatTime(now.getTime(), utc, false), BravelixDate.formatTime(now.getTime(), utc));
		// One year is taken as 365 days, which is 31,536,000,000 milliseconds.
		assertEquals(365L * 24 * 60 * 60 * 1000, BravelixDate.ONE_YEAR_IN_MILLISECONDS);

		java.util.TimeZone machine = java.util.TimeZone.getDefault();
		// Kiritimati is UTC+14 and Etc/GMT+12 is UTC−12, since the Etc sign is inverted. At 12:00
		// UTC the default zone is at 02:00 on the next day while farWest is at 00:00, yet a
		// calendar for now in farWest must still count as today, neither before nor after it.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Pacific/Kiritimati"));
		try {
			Calendar farWest = Calendar.getInstance(java.util.TimeZone.getTimeZone("Etc/GMT+12"));
			assertFalse(BravelixDate.isBeforeToday(farWest) || BravelixDate.isAfterToday(farWest));
		}
		finally {
			// The default zone is JVM-wide, so it is restored even when the assertion fails,
			// keeping other tests on the machine's zone.
			java.util.TimeZone.setDefault(machine);
		}
	}

	@Test
	void searchQueryTakesTheCreatedDateAndTheCurrentSpace() {
		CQLComposer composer = new CQLComposer();
		composer.setSpaceSearchScope("@current");
		composer.setCreated("LASTWEEK");
		// @current becomes currentSpace(), and LASTWEEK becomes a created lower bound of one week
		// back.
		assertEquals("space in (currentSpace()) and created >= now('-1w')", composer.cql());
	}
}
