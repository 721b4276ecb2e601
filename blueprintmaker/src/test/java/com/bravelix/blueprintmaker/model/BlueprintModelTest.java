/*
 * Exercises the blueprint model directly: reading the definitions file, making pages, page trees
 * and spaces from blueprints with given field values, and regenerating a made page. Field values
 * are passed as a JSON array of objects with a name, a value and an optional type. The made pages
 * are checked by title, parent, body, labels and the page data that keeps the values.
 */
package com.bravelix.blueprintmaker.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.blueprintmaker.HostTest;
import com.bravelix.core.confluence.BravelixBandanaManager;
import com.bravelix.core.confluence.Confluence;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class BlueprintModelTest extends HostTest {

	/**
	 * Three values are given; Area is a list field whose value is an array with one choice, and
	 * that choice also becomes a label on the made page.
	 */
	static final String MEETING_VALUES = "[{\"name\":\"Topic\",\"value\":\"Budget\"},{\"name\":\"Owner\",\"value\":\"Ann\"},"
			+ "{\"name\":\"Area\",\"type\":\"list\",\"value\":[\"sales\"]}]";

	/**
	 * Makes a page from Meeting notes under Documentation Home in DOC, with the title pattern
	 * filled from the values and the extra label minutes.
	 */
	AbstractPage meeting(String values) throws Exception {
		return BlueprintPage.createFromPageBlueprint("Meeting notes", "DOC", "Meeting [[Topic]]",
				page("DOC", "Documentation Home"), values, new HashMap<>(), List.of("minutes"));
	}

	@Test
	void definitionsAreReadFromTheFileAndAFileMissingAKeyLeavesThemEmpty() throws Exception {
		// The page blueprints keep the order in which they appear in the file.
		assertEquals(List.of("Meeting notes", "Project"), BlueprintDefinitions.getPageBlueprints().getKeysInOrder());
		assertEquals(PageBlueprintType.TREE, BlueprintDefinitions.getPageBlueprint("Project").getType());
		// Meeting notes declares three fields.
		assertEquals(3, BlueprintDefinitions.getPageBlueprint("Meeting notes").getBlueprintFieldsFromPageBlueprint().size());
		assertTrue(BlueprintDefinitions.getBlueprintField("Area") instanceof BlueprintListField);
		SpaceBlueprint team = BlueprintDefinitions.getSpaceBlueprint("Team space");
		assertEquals("TPL", team.getBlueprintSpaceKey());
		assertEquals(List.of("team"), team.getSpaceCategories());
		// This is the second permission entry of Team space's first access; it must hold one
		// permission for each generic space permission.
		AccessPermission alice = team.getAccesses().get(0).getPermissions().get(1);
		assertEquals(SpacePermission.GENERIC_SPACE_PERMISSIONS.size(), alice.getPermissions().size());
		assertEquals(List.of("space-creators"), BlueprintDefinitions.getCreateSpaceGroups());

		// Removing createSpaceGroups from a copy of the example and reloading leaves both the page
		// and the space blueprints empty, so one missing key drops all definitions.
		org.json.JSONObject missingKey = new org.json.JSONObject(Files.readString(EXAMPLE.resolve("blueprint-definitions.json")));
		missingKey.remove("createSpaceGroups");
		Files.writeString(BlueprintDefinitions.getBlueprintDefinitionsFile().toPath(), missingKey.toString());
		BlueprintDefinitions.reset();
		assertTrue(BlueprintDefinitions.getPageBlueprints().isEmpty());
		assertTrue(BlueprintDefinitions.getSpaceBlueprints().isEmpty());
	}

	@Test
	void pageFromPageBlueprintFillsItsFieldsAddsLabelsAndKeepsItsValues() throws Exception {
		AbstractPage made = meeting(MEETING_VALUES);
		assertEquals("Meeting Budget", made.getTitle());
		assertEquals("Documentation Home", ((Page) made).getParent().getTitle());
		String body = made.getBodyAsString();
		// Topic, Owner and Area are filled into the body; only the start is compared because the
		// body goes on after the text "written on".
		assertTrue(body.startsWith("<h1>Budget</h1><p>Owner: Ann</p><p>Area: sales, written on "), body);
		// No field macros may be left in the made page.
		assertFalse(body.contains("data-template-field"));
		assertTrue(labels((Page) made).containsAll(List.of("minutes", "sales")));
		String saved = data("com.bravelix.blueprintmaker.page.data", (Page) made);
		// A value given without a type is saved with an empty type.
		assertTrue(saved.contains("{\"name\":\"Topic\",\"type\":\"\",\"value\":\"Budget\"}"), saved);
		// The made page refers back to the blueprint page it came from.
		assertEquals(page("BP", "Meeting [[Topic]]"), PageFields.pageTemplate(made));
	}

	@Test
	void fieldNamesAndValuesAreTakenAsTheyAre() throws Exception {
		Page blueprint = page("BP", "Meeting [[Topic]]");
		// Replaces the blueprint body with placeholders whose names hold brackets and whose values
		// will hold backslashes.
		Confluence.savePageWithoutPermissionCheck(blueprint, "<p>[[Cost (EUR)]] in [[Folder]]</p>", "", false);
		// Four backslashes in the Java source make two in the JSON, which parse to one in the
		// value, so Folder is C:\costs\ and the body must show it unchanged. Parentheses in a name
		// and backslashes in a value are taken literally.
		AbstractPage made = meeting("[{\"name\":\"Topic\",\"value\":\"Budget\"},{\"name\":\"Cost (EUR)\",\"value\":\"12\"},"
				+ "{\"name\":\"Folder\",\"value\":\"C:\\\\costs\\\\\"}]");
		assertEquals("<p>12 in C:\\costs\\</p>", made.getBodyAsString());
	}

	@Test
	void pageTreeBlueprintMakesThePageWithItsChildren() throws Exception {
		AbstractPage made = BlueprintPage.createFromPageBlueprint("Project", "DOC", "Project [[Topic]]",
				page("DOC", "Documentation Home"), "[{\"name\":\"Topic\",\"value\":\"Apollo\"}]", new HashMap<>(), List.of());
		// The child page is made under the new page, with Topic filled into both its title and its
		// body.
		assertEquals("<p>Project Apollo</p>", made.getBodyAsString());
		Page plan = page("DOC", "Plan of Apollo");
		assertEquals(made, plan.getParent());
		assertEquals("<p>Milestones of Apollo</p>", plan.getBodyAsString());
	}

	@Test
	void spaceFromSpaceBlueprintMakesPagesPermissionsAndSpaceData() throws Exception {
		// Adds a blog post to the blueprint space TPL; SPACE NAME takes the new space's name,
		// while the word TPLs stays as it is.
		run("blogpost TPL \"[[Team]] news\" body=<p>News of [[SPACE NAME]] for all TPLs</p>");
		// Makes space RED, named Red team, from Team space, with Team set to red.
		Space red = SpaceBlueprint.createFromSpaceBlueprint("Team space", "DOC", "Red team", "RED", "The red team",
				"[{\"name\":\"Team\",\"value\":\"red\"}]", new HashMap<>());
		assertEquals("Red team", red.getName());
		Page backlog = page("RED", "red backlog");
		assertEquals(red.getHomePage(), backlog.getParent());
		assertEquals("<p>Backlog of the red team in RED</p>", backlog.getBodyAsString());
		assertEquals("<p>News of Red team for all TPLs</p>", Confluence.getAllBlogPosts(red).get(0).getBodyAsString());
		// A members group named after the Team value is created and given EDITSPACE, and alice
		// gets the permission to set space permissions.
		assertNotNull(Confluence.getGroup("red-members"));
		assertTrue(red.getPermissions().contains(SpacePermission.createGroupSpacePermission("EDITSPACE", red, "red-members")));
		assertTrue(red.getPermissions().contains(SpacePermission.createUserSpacePermission(
				SpacePermission.SETSPACEPERMISSIONS_PERMISSION, red, Confluence.getConfluenceUser("alice"))));
		// The new space gets the blueprint's category, and its field values are stored as space
		// data.
		assertTrue(Confluence.spaceHasCategory("RED", "team"));
		assertTrue(BravelixBandanaManager.getEntry(red, "com.bravelix.blueprintmaker.space.data")
				.contains("{\"name\":\"Team\",\"type\":\"\",\"value\":\"red\"}"));
	}

	@Test
	void regeneratedPageTakesTheNewValues() throws Exception {
		AbstractPage made = meeting(MEETING_VALUES);
		// Regenerates the same page by id with new values, leaving Area out.
		AbstractPage again = BlueprintPage.regeneratePageFromBlueprint("Meeting notes", made.getIdAsString(), "Meeting [[Topic]]",
				"[{\"name\":\"Topic\",\"value\":\"Hiring\"},{\"name\":\"Owner\",\"value\":\"Bo\"}]", new HashMap<>(), List.of());
		// The id stays the same, while the title and body follow the new values, the version goes
		// up and the page data holds the new values.
		assertEquals(made.getId(), again.getId());
		assertEquals("Meeting Hiring", again.getTitle());
		assertTrue(again.getBodyAsString().startsWith("<h1>Hiring</h1><p>Owner: Bo</p>"));
		assertTrue(again.getVersion() > 1);
		assertTrue(data("com.bravelix.blueprintmaker.page.data", (Page) again).contains("Hiring"));
	}
}
