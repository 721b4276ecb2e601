/*
 * Renders the plug-in's macros through the host's macro line, which names the macro, the page it
 * sits on and its parameters; the host then prints the HTML or an error line. Pages made from
 * blueprints are created directly through the model, and the macros then show the values those
 * pages were made with.
 */
package com.bravelix.blueprintmaker.macros;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravelix.blueprintmaker.HostTest;
import com.bravelix.blueprintmaker.model.BlueprintPage;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class BlueprintMacrosTest extends HostTest {

	@Test
	void createPageButtonOpensTheBlueprintsFormAndRefusesUnknownBlueprints() {
		// The button links to the fields action with loadContext page:Meeting notes URL-encoded
		// and with the hub page's id; the ampersand is HTML-escaped.
		String button = run("page DOC Hub body=<p>Hub</p>", "macro create-page-from-blueprint page=DOC:Hub blueprint=\"Meeting notes\"");
		assertTrue(button.contains("class=\"create-page-from-blueprint button\" href=\"/confluence/plugins/blueprintmaker/"
				+ "blueprintfields.action?loadContext=page%3AMeeting+notes&amp;pageId=" + page("DOC", "Hub").getId() + "\">"
				+ "Create page from blueprint</a>"), button);
		// An unknown blueprint gives an error line instead of a button.
		assertEquals("error: Page blueprint not found: Minutes\n",
				run("macro create-page-from-blueprint page=DOC:Hub blueprint=Minutes"));
	}

	@Test
	void listBlueprintFieldsShowsTheValuesThePageWasMadeWith() throws Exception {
		// Makes Meeting Budget with two values, Topic and Owner, so the list macro has two rows to
		// show.
		BlueprintPage.createFromPageBlueprint("Meeting notes", "DOC", "Meeting [[Topic]]", page("DOC", "Documentation Home"),
				"[{\"name\":\"Topic\",\"value\":\"Budget\"},{\"name\":\"Owner\",\"value\":\"Ann\"}]", new HashMap<>(), List.of());
		// Quotes around the whole page parameter keep the space in the title together.
		String fields = run("macro list-blueprint-fields \"page=DOC:Meeting Budget\"");
		assertTrue(fields.contains("<tr><td>Topic</td><td></td><td>Budget</td></tr>") && fields.contains("<tr><td>Owner</td><td></td><td>Ann</td></tr>"), fields);
		assertTrue(run("macro list-blueprint-fields \"page=DOC:Documentation Home\"").contains("This page was not created from a blueprint."));
	}

	@Test
	void showBlueprintFieldsShowsTheValuesAndBlueprintPageOfAPageMadeFromABlueprint() throws Exception {
		BlueprintPage.createFromPageBlueprint("Meeting notes", "DOC", "Meeting [[Topic]]", page("DOC", "Documentation Home"),
				"[{\"name\":\"Topic\",\"value\":\"Budget\"}]", new HashMap<>(), List.of());
		String fields = run("macro show-blueprint-fields \"page=DOC:Meeting Budget\"");
		// The show macro gives name and value cells only, and it links to the blueprint page the
		// page was made from.
		assertTrue(fields.contains("<tr><td>Topic</td><td>Budget</td></tr>") && fields.contains("\">Meeting [[Topic]]</a>"), fields);
		assertTrue(run("macro show-blueprint-fields \"page=DOC:Documentation Home\"").contains("This page was not created from a blueprint."));
	}

	@Test
	void liveBlueprintRendersTheBlueprintPageWithTheMacrosProperties() {
		String live = run("page DOC Hub body=<p>Hub</p>",
				"macro live-blueprint page=DOC:Hub blueprint-name=\"Meeting notes\" body=Topic=Live\\nOwner=Lou");
		assertTrue(live.contains("<h1>Live</h1>"), live);
		// The properties are passed on as HTML-escaped JSON, in exactly this key order, with Owner
		// before Topic, which differs from the order in the body.
		assertTrue(live.contains("data-blueprint-properties=\"{&quot;Owner&quot;:&quot;Lou&quot;,&quot;Topic&quot;:&quot;Live&quot;}\""), live);
		// An unknown blueprint name gives an error line.
		assertEquals("error: Blueprint page not found.\n", run("macro live-blueprint page=DOC:Hub blueprint-name=Minutes"));
	}
}
