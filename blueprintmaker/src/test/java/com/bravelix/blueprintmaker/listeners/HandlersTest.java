/*
 * Triggers each handler through a host request line and checks two things: the delivery lines the
 * host prints, such as an event arrow to a listener method, and the effect, either the template
 * mark stored as page data or the cached blueprint definitions. renameBlueprintOnDisk changes the
 * definitions file behind the cache, so a test can tell whether a reset took place by which
 * blueprint name is then found.
 */
package com.bravelix.blueprintmaker.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.confluence.pages.Page;
import com.bravelix.blueprintmaker.HostTest;
import com.bravelix.blueprintmaker.model.BlueprintDefinitions;
import com.bravelix.blueprintmaker.model.BlueprintPage;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.develop.ExternalDevelopmentModeSettings;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The handlers that Confluence calls on its own: listeners, the job, the extractor, the conditions, the servlet. */
class HandlersTest extends HostTest {

	static final String TEMPLATE_KEY = "com.bravelix.blueprintmaker.page.template";
	/**
	 * Storage-format macro for one data-template field named Topic; a page body holding it is
	 * expected to carry the template mark.
	 */
	static final String FIELD = "<ac:structured-macro ac:name=\"data-template-field\"><ac:parameter ac:name=\"name\">Topic</ac:parameter></ac:structured-macro>";

	/**
	 * Rewrites the file the definitions are read from, renaming Meeting notes to Minutes, and
	 * leaves the cache untouched.
	 */
	void renameBlueprintOnDisk() throws Exception {
		Files.writeString(BlueprintDefinitions.getBlueprintDefinitionsFile().toPath(),
				Files.readString(EXAMPLE.resolve("blueprint-definitions.json")).replace("Meeting notes", "Minutes"));
	}

	@Test
	void savedPageGetsTheTemplateMarkWhileItHasFieldMacros() throws Exception {
		String saved = run("page DOC Agenda body=<p>" + FIELD + "</p>");
		// Creating the page must deliver PageCreateEvent to both listeners, and no failed line may
		// appear.
		assertTrue(saved.contains("PageCreateEvent -> PageEditListener.handleEvent"), saved);
		assertTrue(saved.contains("PageCreateEvent -> WorkflowEventsListener.handleEvent") && !saved.contains("failed"), saved);
		Page agenda = page("DOC", "Agenda");
		assertEquals("{\"isTemplate\":true}", data(TEMPLATE_KEY, agenda));
		// Saving a body without field macros removes the mark.
		Confluence.savePageWithoutPermissionCheck(agenda, "<p>No fields</p>", "", false);
		assertNull(data(TEMPLATE_KEY, agenda));
		// A mark set by the action is gone again after PageUpdateEvent, because the mark follows
		// the body, which has no field macros.
		run("action maketemplate templatePageId=" + agenda.getId(), "event PageUpdateEvent DOC:Agenda");
		assertNull(data(TEMPLATE_KEY, agenda));
		// The body is changed in memory only; PagePublishedEvent then brings the mark back because
		// the body holds a field macro.
		agenda.setBodyAsString("<p>" + FIELD + "</p>");
		run("event PagePublishedEvent DOC:Agenda");
		assertEquals("{\"isTemplate\":true}", data(TEMPLATE_KEY, agenda));
	}

	@Test
	void uploadedDefinitionsReachTheClusterListenerWhichResetsThem() throws Exception {
		String uploaded = run("action uploadblueprintdefinitions file:file=../example/blueprint-definitions.json");
		// Besides the local delivery, the event also arrives wrapped at the listener's remote
		// handler.
		assertTrue(uploaded.contains("ClusterEventWrapper(BlueprintsUpdateClusterEvent) -> BlueprintsUpdateClusterListener.handleRemoteEvent"), uploaded);
		assertTrue(BlueprintDefinitions.getPageBlueprints().containsKey("Meeting notes"));
		renameBlueprintOnDisk();
		// Firing the event on its own makes the definitions reload from disk, which now hold
		// Minutes.
		run("event BlueprintsUpdateClusterEvent");
		assertTrue(BlueprintDefinitions.getPageBlueprints().containsKey("Minutes"));
	}

	@Test
	void cacheCleanerJobResetsTheDefinitions() throws Exception {
		assertTrue(BlueprintDefinitions.getPageBlueprints().containsKey("Meeting notes"));
		renameBlueprintOnDisk();
		// After the file changes, the cache still answers with the old name until the job runs.
		assertTrue(BlueprintDefinitions.getPageBlueprints().containsKey("Meeting notes"));
		// The job prints a null response.
		assertEquals("job blueprintCacheCleanerJob ran, response: null\n", run("job blueprintCacheCleanerJob"));
		assertTrue(BlueprintDefinitions.getPageBlueprints().containsKey("Minutes"));
	}

	@Test
	void extractorMarksTemplatesAndPagesMadeFromThem() throws Exception {
		BlueprintPage.createFromPageBlueprint("Meeting notes", "DOC", "Meeting [[Topic]]", page("DOC", "Documentation Home"),
				"[{\"name\":\"Topic\",\"value\":\"Budget\"}]", new HashMap<>(), List.of());
		// The blueprint page yields one marker word as searchable text, a page made from it yields
		// another, and an unrelated page yields empty text.
		assertEquals("searchable text: bravelixDataTemplate\n", run("extract BP:Meeting [[Topic]]"));
		assertTrue(run("extract DOC:Meeting Budget").contains("bravelixPageFromDataTemplate"));
		assertEquals("searchable text: \n", run("extract DOC:Documentation Home"));
	}

	@Test
	void conditionsAnswerForTheCurrentUser() throws Exception {
		// The starting user passes the space creation condition. Developer mode stays off until an
		// external location and the theme flag are set.
		assertEquals("create-space-from-blueprint: true\ndeveloper-mode: false\n",
				run("condition create-space-from-blueprint", "condition developer-mode"));
		ExternalDevelopmentModeSettings.setExternalLocation(home.getPath());
		ExternalDevelopmentModeSettings.setUseThemeDevEnv("on");
		assertEquals("developer-mode: true\n", run("condition developer-mode"));
		// The anonymous user fails the space creation condition.
		run("as anonymous");
		assertEquals("create-space-from-blueprint: false\n", run("condition create-space-from-blueprint"));
	}

	@Test
	void publishedComalaStateChangeRecomputesTheTemplateMark() {
		run("page DOC Agenda body=<p>" + FIELD + "</p>", "blogpost DOC News body=<p>" + FIELD + "</p>");
		Page agenda = page("DOC", "Agenda");
		run("action unmaketemplate templatePageId=" + agenda.getId());
		// A state change to review fires no published event, so the mark removed above stays
		// absent.
		String review = run("event StateChangeEvent DOC:Agenda review");
		assertTrue(review.contains("StateChangeEvent -> WorkflowEventsListener.handleEvent") && !review.contains("PublishedEvent"), review);
		assertNull(data(TEMPLATE_KEY, agenda));
		// A state change to published is passed on as PagePublishedEvent for a page, which sets
		// the mark again.
		String published = run("event StateChangeEvent DOC:Agenda published");
		assertTrue(published.contains("delivered PagePublishedEvent -> PageEditListener.handleEvent"), published);
		assertEquals("{\"isTemplate\":true}", data(TEMPLATE_KEY, agenda));
		// For a blog post, the same change is passed on as BlogPostPublishedEvent.
		assertTrue(run("event StateChangeEvent DOC:News published").contains("delivered BlogPostPublishedEvent -> PageEditListener.handleEvent"));
	}

	@Test
	void comalaServletShowsTheWorkflowService() {
		// The servlet answers 200 and names the workflow service component it found.
		assertTrue(run("servlet /plugins/servlet/blueprintmaker/comala").startsWith(
				"status: 200\nComala (composed of a WorkflowService component) exists: true<br>com.comalatech.workflow.WorkflowService@"));
	}
}
