/*
 * Drives the plug-in's actions through the host's action request lines and checks both the printed
 * text and the resulting state: pages, page data, spaces and definition files. Each printed answer
 * starts with a result line and may carry an action error, so the assertions match on those
 * fragments. budgetMeeting builds a page from a blueprint directly through the model, because the
 * create actions here end at the licence check.
 */
package com.bravelix.blueprintmaker.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.pages.Page;
import com.bravelix.blueprintmaker.HostTest;
import com.bravelix.blueprintmaker.model.BlueprintPage;
import com.bravelix.core.confluence.Confluence;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class BlueprintActionsTest extends HostTest {

	/**
	 * This fragment of the licence error is counted to show how many of the create requests
	 * stopped at the check.
	 */
	static final String NOT_LICENSED = "Bravelix Blueprint Maker</a> is not licensed.";
	static final String TEMPLATE_KEY = "com.bravelix.blueprintmaker.page.template";
	static final String DATA_KEY = "com.bravelix.blueprintmaker.page.data";

	/**
	 * Makes the page Meeting Budget under Documentation Home in DOC from the Meeting notes
	 * blueprint, with Topic set to Budget and no extra labels.
	 */
	Page budgetMeeting() throws Exception {
		return (Page) BlueprintPage.createFromPageBlueprint("Meeting notes", "DOC", "Meeting [[Topic]]",
				page("DOC", "Documentation Home"), "[{\"name\":\"Topic\",\"value\":\"Budget\"}]", new HashMap<>(), List.of());
	}

	@Test
	void dialogsAndCreateActionsKeepTheLicenceCheckAndCreateNothing() {
		String chosen = run("action chooseblueprint spaceKey=DOC");
		// The chooser still gives a success result, but it carries the licence error instead of
		// listing blueprints, so no blueprint name appears.
		assertTrue(chosen.contains("result: success\naction error: <a href='https://marketplace.atlassian.com/plugins/com.bravelix.blueprintmaker'"), chosen);
		assertFalse(chosen.contains("Meeting notes"), chosen);

		String created = run("action createfromblueprint selectedBlueprint=\"page:Meeting notes\" currentSpaceKey=DOC "
				+ "pageTitle=\"Meeting [[Topic]]\" values=\"[{\\\"name\\\":\\\"Topic\\\",\\\"value\\\":\\\"Budget\\\"}]\"",
				"action createfromblueprint selectedBlueprint=\"space:Team space\" currentSpaceKey=DOC spaceKey=RED spaceName=Red",
				"action createpage templatePageId=" + page("BP", "Meeting [[Topic]]").getId(),
				"action docreatepage templatePageId=" + page("BP", "Meeting [[Topic]]").getId());
		// Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one is
		// the number of occurrences; for example "aXbX" split on X gives three parts and two
		// occurrences. Here four requests must give four errors.
		assertEquals(4, created.split(NOT_LICENSED, -1).length - 1, created);
		assertNull(page("DOC", "Meeting Budget"));
		assertNull(Confluence.getSpace("RED"));
	}

	@Test
	void blueprintFieldsShowTheFieldsOfTheChosenBlueprint() {
		// The page: prefix picks a page blueprint, while the Team space request below, which has
		// no prefix, names a space blueprint.
		String fields = run("action blueprintfields loadContext=\"page:Meeting notes\" spaceKey=DOC");
		assertTrue(fields.contains("result: success"), fields);
		// Each field shows as a row of name, type and description; Topic is followed by a star,
		// and a list field shows its choices in brackets.
		assertTrue(fields.contains("<tr><td>Topic *</td><td>text</td><td>What the meeting is about</td>")
				&& fields.contains("<tr><td>Area</td><td>list (sales, support)</td>"), fields);
		// Adds a child to the Project tree blueprint page. Its Amount placeholder declares a type
		// and a description, while the dashed Topic placeholder must not be listed as a field.
		run("page BP \"Budget of [[Topic]]\" parent=\"Project [[Topic]]\" body=<p>[[Amount||text||How much]] and [[-Topic-]]</p>");
		String treeFields = run("action blueprintfields loadContext=\"page:Project\" spaceKey=DOC");
		assertTrue(treeFields.contains("<tr><td>Amount</td><td>text</td><td>How much</td>") && !treeFields.contains("<td>-Topic-"), treeFields);
		String spaceFields = run("action blueprintfields loadContext=\"Team space\"");
		assertTrue(spaceFields.contains("<h1>Blueprint Team space</h1>") && spaceFields.contains("Team"), spaceFields);
	}

	@Test
	void uploadReplacesTheDefinitionsAndAFileThatIsNoJsonKeepsThem() throws Exception {
		File renamed = new File(home, "renamed.json");
		// Writes a copy of the example definitions in which Meeting notes is renamed to Minutes,
		// so the listing shows whether the upload took effect.
		Files.writeString(renamed.toPath(), Files.readString(EXAMPLE.resolve("blueprint-definitions.json")).replace("Meeting notes", "Minutes"));
		String uploaded = run("action uploadblueprintdefinitions file:file=" + renamed.getPath(), "action viewblueprints");
		assertTrue(uploaded.contains("result: success\n") && uploaded.contains("<td>Minutes</td>"), uploaded);
		// The upload also publishes the cluster event, which the host delivers locally to the
		// cluster listener.
		assertTrue(uploaded.contains("BlueprintsUpdateClusterEvent -> BlueprintsUpdateClusterListener.handleLocalEvent"), uploaded);

		// Uploading a file that is not JSON must fail with the JSON parser's message and leave
		// Minutes both in the listing and in the file on disk.
		String refused = run("action uploadblueprintdefinitions file:file=../README.md", "action viewblueprints");
		assertTrue(refused.contains("result: error\naction error: A JSONObject text must begin with"), refused);
		assertTrue(refused.contains("<td>Minutes</td>"), refused);
		assertTrue(Files.readString(new File(home, "bravelix/blueprint-definitions.json").toPath()).contains("Minutes"));
	}

	@Test
	void administrationIsRefusedToOtherUsers() {
		// As alice, every administration action must answer with an input result and the
		// administrators-only error.
		run("as alice");
		for (String action : List.of("viewblueprints", "uploadblueprintdefinitions", "downloadblueprintdefinitions",
				"pagefields", "viewspacedefinitions", "uploadspacedefinitions", "downloadspacedefinitions")) {
			String refused = run("action " + action);
			assertTrue(refused.startsWith("result: input\naction error: Only Confluence administrators can do this."), action + ": " + refused);
		}
	}

	@Test
	void downloadCopiesTheDefinitionsForTheUser() throws Exception {
		String download = run("action downloadblueprintdefinitions");
		// The answer links to the download, and the file in the home's temp folder has the same
		// text as the example.
		assertTrue(download.contains("href=\"/confluence/download/export/blueprint-definitions.json?contentType=application/json\""), download);
		assertEquals(Files.readString(EXAMPLE.resolve("blueprint-definitions.json")),
				Files.readString(new File(home, "temp/blueprint-definitions.json").toPath()));
	}

	@Test
	void makeTemplateMarksThePageAndUnmakeTemplateRemovesTheMark() {
		Page home = page("DOC", "Documentation Home");
		run("action maketemplate templatePageId=" + home.getId());
		// The mark is stored as page data under TEMPLATE_KEY as a small JSON object; unmaking
		// deletes the entry, so it then reads null.
		assertEquals("{\"isTemplate\":true}", data(TEMPLATE_KEY, home));
		run("action unmaketemplate templatePageId=" + home.getId());
		assertNull(data(TEMPLATE_KEY, home));

		// The anonymous user may not edit the page, so making it a template is refused and no mark
		// is stored.
		run("as anonymous");
		String refused = run("action maketemplate templatePageId=" + home.getId());
		assertTrue(refused.startsWith("result: input\naction error: You cannot edit this page."), refused);
		assertNull(data(TEMPLATE_KEY, home));
	}

	@Test
	void pageFieldsShowTheSavedValuesAndClearRemovesThem() throws Exception {
		Page budget = budgetMeeting();
		String shown = run("action pagefields pageId=" + budget.getId());
		// Saved values show per field as name, an empty type cell and the value.
		assertTrue(shown.contains("<tr><td>Topic</td><td></td><td>Budget</td></tr>"), shown);
		run("action clearpagefields pageId=" + budget.getId());
		assertNull(data(DATA_KEY, budget));
		// Once its data entry is gone, the page is reported as not created from a blueprint.
		assertTrue(run("action pagefields pageId=" + budget.getId()).contains("This page was not created from a blueprint."));
	}

	@Test
	void recreatePageGivesThePagesAddress() throws Exception {
		Page budget = budgetMeeting();
		String recreated = run("action dorecreatepage pageId=" + budget.getId());
		// The display address is built from the space key and the title, with the space in the
		// title encoded as a plus sign.
		assertTrue(recreated.contains("result: success") && recreated.contains("href=\"/confluence/display/DOC/Meeting+Budget\""), recreated);
	}

	@Test
	void spaceDefinitionsAreUploadedShownByNameAndDownloaded() {
		// Uploads, lists and downloads the example space definitions in one run, so all their
		// output lands in one string.
		String shown = run("action uploadspacedefinitions file:file=../example/space-definitions.json", "action viewspacedefinitions",
				"action downloadspacedefinitions");
		// The two rows must be adjacent and in this order; BP's last cell is empty while DOC's
		// names Team space.
		assertTrue(shown.contains("<tr><td>BP</td><td>Blueprints</td><td>The blueprint pages</td><td></td></tr>\n"
				+ "<tr><td>DOC</td><td>Documentation</td><td>Product documentation</td><td>Team space</td></tr>"), shown);
		assertTrue(shown.contains("/confluence/download/export/space-definitions.json"), shown);
	}
}
