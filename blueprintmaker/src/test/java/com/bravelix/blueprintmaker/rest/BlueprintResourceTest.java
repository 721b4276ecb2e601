/*
 * Drives the plug-in's REST endpoints through the host's command runner and checks the pages,
 * spaces and replies they leave. Each request is a command string made of a verb, a path and a
 * JSON body. The printed reply starts with a status line followed by a JSON object, and created
 * pulls the new page id out of successful replies. Tests then look the results up by space key and
 * title, so titles built from blueprint placeholders must match exactly. The last test also edits
 * the blueprint definitions file and switches to an anonymous user to reach each refusal.
 */
package com.bravelix.blueprintmaker.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.blueprintmaker.HostTest;
import com.bravelix.blueprintmaker.model.BlueprintDefinitions;
import com.bravelix.core.confluence.Confluence;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class BlueprintResourceTest extends HostTest {

	/**
	 * Prefix for PUT calls; the endpoint name, such as createpage, and its JSON body are appended
	 * after it.
	 */
	static final String REST = "rest PUT /rest/blueprintmaker/1.0/";
	/**
	 * Uses the Meeting notes blueprint to create a page in DOC under Documentation Home. The
	 * [[Topic]] placeholder in the title is filled from the Topic field, so the page ends up as
	 * Meeting Budget.
	 */
	static final String BUDGET = "createpage {\"blueprint\":{\"name\":\"Meeting notes\"},\"destination\":{\"spaceKey\":\"DOC\","
			+ "\"pageTitle\":\"Meeting [[Topic]]\",\"parentPageTitle\":\"Documentation Home\"},\"fields\":[{\"name\":\"Topic\",\"value\":\"Budget\"}]}";

	/**
	 * Returns the page id from a successful reply. The search for ':' starts at 12, the length of
	 * the status line with its newline, so the colon of the status line is skipped. For a reply of
	 * status: 200, a newline and {"pageId":123}, it takes the text between the next colon and the
	 * first '}', giving 123.
	 */
	String created(String printed) {
		assertTrue(printed.startsWith("status: 200\n{\"pageId\":"), printed);
		return printed.substring(printed.indexOf(':', 12) + 1, printed.indexOf('}'));
	}

	@Test
	void createPageAndCopyPageMakeThePages() {
		String id = created(run(REST + BUDGET));
		Page budget = page("DOC", "Meeting Budget");
		assertEquals(budget.getIdAsString(), id);
		assertTrue(budget.getBodyAsString().startsWith("<h1>Budget</h1>"));
		// A copy inside the same space with no parent title must share the source's parent and
		// body.
		String copy = run(REST + "copypage {\"source\":{\"spaceKey\":\"DOC\",\"pageTitle\":\"Meeting Budget\"},"
				+ "\"destination\":{\"spaceKey\":\"DOC\",\"pageTitle\":\"Budget copy\"}}");
		Page copied = page("DOC", "Budget copy");
		assertEquals(copied.getIdAsString(), created(copy));
		assertEquals(budget.getParent(), copied.getParent());
		assertEquals(budget.getBodyAsString(), copied.getBodyAsString());
		// A copy into TPL without a parent title goes under TPL's home page instead of the
		// source's parent, and its page data records the source page id.
		created(run(REST + "copypage {\"source\":{\"spaceKey\":\"DOC\",\"pageTitle\":\"Meeting Budget\"},"
				+ "\"destination\":{\"spaceKey\":\"TPL\",\"pageTitle\":\"Budget elsewhere\"}}"));
		Page elsewhere = page("TPL", "Budget elsewhere");
		assertEquals(Confluence.getSpaceHomePage("TPL"), elsewhere.getParent());
		assertEquals(budget.getBodyAsString(), elsewhere.getBodyAsString());
		assertTrue(data("com.bravelix.blueprintmaker.page.data", elsewhere).contains(budget.getIdAsString()));
	}

	@Test
	void updatePageRegeneratesThePageWithTheNewValues() {
		String id = created(run(REST + BUDGET));
		// An update is a POST with the page id in the path and no spaceKey; the reply carries the
		// same id, and the title is rebuilt from the new Topic value.
		String updated = run("rest POST /rest/blueprintmaker/1.0/updatepage/" + id + " {\"blueprint\":{\"name\":\"Meeting notes\"},"
				+ "\"destination\":{\"pageTitle\":\"Meeting [[Topic]]\"},\"fields\":[{\"name\":\"Topic\",\"value\":\"Hiring\"}]}");
		assertEquals(id, created(updated));
		assertEquals("Meeting Hiring", Confluence.getPageOrBlogPost(id).getTitle());
	}

	@Test
	void createSpaceAndCopySpaceMakeTheSpaces() {
		// Creating a space replies with its home page id; the Team field value shows up in page
		// titles, here red backlog.
		String home = created(run(REST + "createspace {\"blueprint\":{\"name\":\"Team space\"},\"destination\":{\"spaceKey\":\"RED\","
				+ "\"spaceName\":\"Red team\"},\"fields\":[{\"name\":\"Team\",\"value\":\"red\"}]}"));
		Space red = Confluence.getSpace("RED");
		assertEquals(red.getHomePage().getIdAsString(), home);
		assertNotNull(page("RED", "red backlog"));

		// Copying keeps the page title red backlog, but the body names the new space key BLUE, and
		// the home page title comes from the new space name.
		created(run(REST + "copyspace {\"source\":{\"spaceKey\":\"RED\"},\"destination\":{\"spaceKey\":\"BLUE\",\"spaceName\":\"Blue team\"}}"));
		Page backlog = page("BLUE", "red backlog");
		assertEquals("<p>Backlog of the red team in BLUE</p>", backlog.getBodyAsString());
		assertEquals("Blue team Home", Confluence.getSpace("BLUE").getHomePage().getTitle());
	}

	@Test
	void refusedRequestsSayWhyWithTheirStatus() throws Exception {
		assertEquals("status: 404\n{\"message\":\"Blueprint not found.\"}\n",
				run(REST + BUDGET.replace("Meeting notes", "Nothing")));
		assertEquals("status: 404\n{\"message\":\"Page to copy not found.\"}\n", run(REST + "copypage {\"source\":{\"spaceKey\":\"DOC\","
				+ "\"pageTitle\":\"Nothing\"},\"destination\":{\"spaceKey\":\"TPL\",\"pageTitle\":\"Copy\"}}"));
		// Replacing the title template with Documentation Home, a page DOC already has, must be
		// refused with 403 instead of overwriting that page.
		assertEquals("status: 403\n{\"message\":\"Destination page already exists.\"}\n",
				run(REST + BUDGET.replace("Meeting [[Topic]]\",\"parent", "Documentation Home\",\"parent")));
		assertEquals("status: 403\n{\"message\":\"Destination space already exists.\"}\n",
				run(REST + "createspace {\"blueprint\":{\"name\":\"Team space\"},\"destination\":{\"spaceKey\":\"DOC\",\"spaceName\":\"Docs\"}}"));

		// Adds a visibility list holding sales to the blueprint definition whose spaceKey is BP
		// and leaves the rest of the example file as it is. The reset comes after the write, and
		// the 500 expected next depends on the edited definitions being in use.
		Files.writeString(BlueprintDefinitions.getBlueprintDefinitionsFile().toPath(), Files.readString(
				EXAMPLE.resolve("blueprint-definitions.json")).replace("\"spaceKey\": \"BP\",", "\"spaceKey\": \"BP\", \"visibility\": [\"sales\"],"));
		BlueprintDefinitions.reset();
		String hidden = run(REST + BUDGET);
		// A blueprint that is hidden from DOC fails with a 500 whose message names both the
		// blueprint and the space.
		assertTrue(hidden.startsWith("status: 500\n{\"message\":\"Create page not successful.")
				&& hidden.contains("Page blueprint Meeting notes is not visible in space: Documentation (DOC)"), hidden);

		// From here on, requests run as an anonymous user, so each write is refused for
		// permissions.
		run("as anonymous");
		assertEquals("status: 403\n{\"message\":\"You don't have permission to create pages in the specified space.\"}\n",
				run(REST + BUDGET));
		Page home = page("DOC", "Documentation Home");
		assertEquals("status: 403\n{\"message\":\"You don't have permission to edit the specified page.\"}\n",
				run("rest POST /rest/blueprintmaker/1.0/updatepage/" + home.getId() + " {\"blueprint\":{\"name\":\"Meeting notes\"},"
						+ "\"destination\":{\"pageTitle\":\"Meeting [[Topic]]\"},\"fields\":[{\"name\":\"Topic\",\"value\":\"Hiring\"}]}"));
		// The refused update must leave the page's title untouched.
		assertEquals("Documentation Home", home.getTitle());
		assertEquals("status: 403\n{\"message\":\"You don't have permission to create spaces.\"}\n",
				run(REST + "createspace {\"blueprint\":{\"name\":\"Team space\"},\"destination\":{\"spaceKey\":\"RED\",\"spaceName\":\"Red\"}}"));
		// None of the refused createpage requests above may leave a Meeting Budget page in DOC.
		assertNull(page("DOC", "Meeting Budget"));
	}
}
