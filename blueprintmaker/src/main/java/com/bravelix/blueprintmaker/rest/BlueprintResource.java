/*
 * Exposes five REST endpoints that copy or create Confluence pages and spaces from blueprints, or
 * regenerate an existing page. Each endpoint parses the request body into a BlueprintBean and runs
 * inside the injected TransactionTemplate. It checks preconditions in a fixed order and returns
 * the first failure as a 404 or 403 response before any content is written. The work itself goes
 * to BlueprintPage or SpaceBlueprint, and success returns a model holding the new or updated page
 * id. Any exception during that work is logged and turned into an error response by
 * responseException.
 */
package com.bravelix.blueprintmaker.rest;

import com.atlassian.annotations.PublicApi;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.plugin.spring.scanner.annotation.imports.ConfluenceImport;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.bravelix.blueprintmaker.model.BlueprintPage;
import com.bravelix.blueprintmaker.model.SpaceBlueprint;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;

import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * REST API class.
 */
@Path("/")
public class BlueprintResource extends AbstractBlueprintResource {

	/**
	 * Create Blueprint Resource instance with a TransactionTemplate.
	 */
	public BlueprintResource(@ConfluenceImport TransactionTemplate transactionTemplate) {
		// The template is stored once and reached through getTransactionTemplate by every
		// endpoint, so each request's checks and writes run in one callback.
		this.transactionTemplate = transactionTemplate;
	}

	/**
	 * Copy page REST API method.
	 */
	@PUT
	@Path("/copypage")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@PublicApi
	public Response copyPage(final String jsonString) {
		// The raw TransactionCallback makes execute return Object, so the cast back to Response is
		// needed.
		return (Response) getTransactionTemplate().execute(new TransactionCallback() {

			public Object doInTransaction() {

				BlueprintBean blueprintBean = new BlueprintBean(jsonString);

				// Checks run in order and the first that fails wins: a missing source page gives
				// 404 even when the user also lacks permission in the target space.
				if (noSourcePageFound(blueprintBean)) {
					return response(Status.NOT_FOUND, "Page to copy not found.");
				}
				if (noCreatePagePermissions(blueprintBean.getSpaceKey())) {
					return response(Status.FORBIDDEN, "You don't have permission to create pages in the specified space.");
				}
				if (noDestinationSpaceFound(blueprintBean)) {
					return response(Status.NOT_FOUND, "Destination space not found.");
				}
				// An existing page at the destination is reported as 403, so a copy never
				// overwrites a page.
				if (!noDestinationPageFound(blueprintBean)) {
					return response(Status.FORBIDDEN, "Destination page already exists.");
				}

				// If no destination parent was found, the copy goes under the source page's own
				// parent; otherwise it goes under the given parent.
				Page parentPage = noDestinationParentPageFound(blueprintBean) ? Confluence.getParent((Page) blueprintBean.getSourcePage()) : blueprintBean
						.getDestinationParentPage();

				try {
					AbstractPage newPage = BlueprintPage.copyPage(blueprintBean.getSourcePage(), blueprintBean.getSpaceKey(), blueprintBean.getPageTitle(), parentPage);
					return Response.ok(new BlueprintResourceModel(newPage.getId())).build();
				}
				catch (Exception ex) {
					// Exceptions are caught inside the callback, so the client gets the response
					// built by responseException rather than an uncaught failure.
					BravelixLog.logError("Copy page via Blueprint Maker REST API failed", ex);
					return responseException("Copy page not successful.", ex);
				}
			}
		});
	}

	/**
	 * Copy space REST API method.
	 */
	@PUT
	@Path("/copyspace")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@PublicApi
	public Response copySpace(final String jsonString) {
		return (Response) getTransactionTemplate().execute(new TransactionCallback() {

			public Object doInTransaction() {

				BlueprintBean blueprintBean = new BlueprintBean(jsonString);

				if (noSourceSpaceFound(blueprintBean)) {
					return response(Status.NOT_FOUND, "Space to copy not found.");
				}
				// Space creation permission is not tied to a space, so no key is passed, unlike
				// the page checks.
				if (noCreateSpacePermissions()) {
					return response(Status.FORBIDDEN, "You don't have permission to create spaces.");
				}
				// Here the destination space must not exist yet, the reverse of the page
				// endpoints, where it must exist.
				if (!noDestinationSpaceFound(blueprintBean)) {
					return response(Status.FORBIDDEN, "Destination space already exists.");
				}

				try {
					// A fixed blueprint name is passed instead of one from the request, and the
					// source space key selects the space to copy; createSpace makes the same call
					// with the request's blueprint name.
					Space newSpace = SpaceBlueprint.createFromSpaceBlueprint("@copy-space", blueprintBean.getSourceSpaceKey(), blueprintBean.getSpaceName(),
							blueprintBean.getSpaceKey(), blueprintBean.getSpaceDescription(), blueprintBean.getValuesJson(), blueprintBean.getFileResources());

					// The response carries the id of the new space's home page, since the model
					// holds a page id and no space key.
					AbstractPage newPage = Confluence.getSpaceHomePage(newSpace);

					return Response.ok(new BlueprintResourceModel(newPage.getId())).build();
				}
				catch (Exception ex) {
					BravelixLog.logError("Copy space via Blueprint Maker REST API failed", ex);
					return responseException("Copy space not successful.", ex);
				}
			}
		});
	}

	/**
	 * Create page from page blueprint REST API method.
	 */
	@PUT
	@Path("/createpage")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@PublicApi
	public Response createPage(final String jsonString) {
		return (Response) getTransactionTemplate().execute(new TransactionCallback() {
			public Object doInTransaction() {

				BlueprintBean blueprintBean = new BlueprintBean(jsonString);

				if (noPageBlueprintFound(blueprintBean)) {
					return response(Status.NOT_FOUND, "Blueprint not found.");
				}
				if (noCreatePagePermissions(blueprintBean.getSpaceKey())) {
					return response(Status.FORBIDDEN, "You don't have permission to create pages in the specified space.");
				}
				if (noDestinationSpaceFound(blueprintBean)) {
					return response(Status.NOT_FOUND, "Destination space not found.");
				}
				if (!noDestinationPageFound(blueprintBean)) {
					return response(Status.FORBIDDEN, "Destination page already exists.");
				}

				try {
					// Unlike copyPage, the destination parent is passed as given, with no fallback
					// to a source page's parent.
					AbstractPage newPage = BlueprintPage.createFromPageBlueprint(blueprintBean.getBlueprintName(), blueprintBean.getSpaceKey(),
							blueprintBean.getPageTitle(), blueprintBean.getDestinationParentPage(), blueprintBean.getValuesJson(),
							blueprintBean.getFileResources(), blueprintBean.getPageLabels());

					return Response.ok(new BlueprintResourceModel(newPage.getId())).build();
				}
				catch (Exception ex) {
					BravelixLog.logError("Create page via Blueprint Maker REST API failed", ex);
					return responseException("Create page not successful.", ex);
				}
			}
		});
	}

	/**
	 * Create space from space blueprint REST API method.
	 */
	@PUT
	@Path("/createspace")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@PublicApi
	public Response createSpace(final String jsonString) {
		return (Response) getTransactionTemplate().execute(new TransactionCallback() {

			public Object doInTransaction() {

				BlueprintBean blueprintBean = new BlueprintBean(jsonString);

				// No source check is made here; only permission and the absence of the destination
				// space are checked before creating.
				if (noCreateSpacePermissions()) {
					return response(Status.FORBIDDEN, "You don't have permission to create spaces.");
				}
				if (!noDestinationSpaceFound(blueprintBean)) {
					return response(Status.FORBIDDEN, "Destination space already exists.");
				}

				try {
					Space newSpace = SpaceBlueprint.createFromSpaceBlueprint(blueprintBean.getBlueprintName(), blueprintBean.getSourceSpaceKey(),
							blueprintBean.getSpaceName(), blueprintBean.getSpaceKey(), blueprintBean.getSpaceDescription(), blueprintBean.getValuesJson(),
							blueprintBean.getFileResources());

					AbstractPage newPage = Confluence.getSpaceHomePage(newSpace);

					return Response.ok(new BlueprintResourceModel(newPage.getId())).build();
				}
				catch (Exception ex) {
					BravelixLog.logError("Create space via Blueprint Maker REST API failed", ex);
					return responseException("Create space not successful.", ex);
				}
			}
		});
	}

	public TransactionTemplate getTransactionTemplate() {
		return transactionTemplate;
	}

	/**
	 * Update page from page blueprint REST API method.
	 */
	@POST
	@Path("/updatepage/{pageid}")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public Response updatePage(@PathParam("pageid") final String pageId, final String jsonString) {

		// The page id comes from the path, not the body.
		return (Response) getTransactionTemplate().execute(new TransactionCallback() {

			public Object doInTransaction() {
				
				BlueprintBean blueprintBean = new BlueprintBean(jsonString);
				// The title from the request body is kept apart and passed with the path's pageId
				// to regeneratePageFromBlueprint.
				String newPageTitle = blueprintBean.getPageTitle();
				// Storing the path id in the bean lets noDestinationPageFound and
				// getDestinationPage resolve the page to update.
				blueprintBean.setDestinationPage(pageId);

				if (noPageBlueprintFound(blueprintBean)) {
					return response(Status.NOT_FOUND, "Blueprint not found.");
				}
				// Here a missing destination page is the error, the opposite of createPage and
				// copyPage.
				if (noDestinationPageFound(blueprintBean)) {
					return response(Status.NOT_FOUND, "Destination page not found.");
				}
				// Edit permission is checked against the resolved page rather than a space, and
				// only after the page is known to exist.
				if (noEditPermission(blueprintBean.getDestinationPage())) {
					return response(Status.FORBIDDEN, "You don't have permission to edit the specified page.");
				}

				try {
					AbstractPage result = BlueprintPage.regeneratePageFromBlueprint(blueprintBean.getBlueprintName(), pageId, newPageTitle,
							blueprintBean.getValuesJson(), blueprintBean.getFileResources(), blueprintBean.getPageLabels());

					return Response.ok(new BlueprintResourceModel(result.getId())).build();
				}
				catch (Exception ex) {
					BravelixLog.logError("Update page via Blueprint Maker REST API failed", ex);
					return responseException("Update page not successful.", ex);
				}
			}
		});
	}

	protected final TransactionTemplate transactionTemplate;
}
