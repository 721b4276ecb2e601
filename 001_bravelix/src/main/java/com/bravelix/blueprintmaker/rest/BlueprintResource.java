package com.bravelix.blueprintmaker.rest;

import com.atlassian.annotations.PublicApi;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugins.createcontent.ContentBlueprintManager;
import com.atlassian.confluence.plugins.createcontent.actions.BlueprintManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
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

@Path("/")
public class BlueprintResource extends AbstractBlueprintResource {
	protected final BlueprintManager blueprintManager;
	protected final ContentBlueprintManager contentBlueprintManager;
	protected final TransactionTemplate transactionTemplate;

	public BlueprintResource( @ComponentImport BlueprintManager blueprintManager,
			@ComponentImport ContentBlueprintManager contentBlueprintManager,
			@ConfluenceImport TransactionTemplate transactionTemplate ) {
		this.blueprintManager = blueprintManager;
		this.contentBlueprintManager = contentBlueprintManager;
		this.transactionTemplate = transactionTemplate;
	}

	@PUT
	@Path("/copypage")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@PublicApi
	public Response copyPage( final String jsonString ) {
		return (Response) getTransactionTemplate().execute(
			new TransactionCallback() {

				@Override
				public Object doInTransaction() {
					BlueprintBean bean = new BlueprintBean(jsonString);

					if (noSourcePageFound(bean)) {
						return response(Response.Status.NOT_FOUND, "Page to copy not found.");
					}
					if (noCreatePagePermissions(bean.getSpaceKey())) {
						return response(Response.Status.FORBIDDEN,
								"You don't have permission to create pages in the specified space.");
					}
					if (noDestinationSpaceFound(bean)) {
						return response(Response.Status.NOT_FOUND, "Destination space not found.");
					}
					if (noDestinationPageFound(bean) == false) {
						return response(Response.Status.FORBIDDEN, "Destination page already exists.");
					}
					Page parent;
					if (noDestinationParentPageFound(bean)) {
						parent = Confluence.getParent((Page) bean.getSourcePage());
					}
					else {
						parent = bean.getDestinationParentPage();
					}
					try {
						AbstractPage abstractPage = BlueprintPage.copyPage(bean.getSourcePage(),
								bean.getSpaceKey(), bean.getPageTitle(), parent);
						return Response.ok(new BlueprintResourceModel(abstractPage.getId())).build();
					}
					catch (Exception ex) {
						BravelixLog.logError("Copy page via Blueprint Maker REST API failed", ex);
						return responseException("Copy page not successful.", ex);
					}
				}

			});
	}

	@PUT
	@Path("/copyspace")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@PublicApi
	public Response copySpace( final String jsonString ) {
		return (Response) getTransactionTemplate().execute(
			new TransactionCallback() {

				@Override
				public Object doInTransaction() {
					BlueprintBean bean = new BlueprintBean(jsonString);
					if (noSourceSpaceFound(bean)) {
						return response(Response.Status.NOT_FOUND, "Space to copy not found.");
					}
					if (noCreateSpacePermissions()) {
						return response(Response.Status.FORBIDDEN, "You don't have permission to create spaces.");
					}
					if (noDestinationSpaceFound(bean) == false) {
						return response(Response.Status.FORBIDDEN, "Destination space already exists.");
					}
					try {
						Space newSpace = SpaceBlueprint.createFromSpaceBlueprint("@copy-space",
								bean.getSourceSpaceKey(), bean.getSpaceName(), bean.getSpaceKey(),
								bean.getSpaceDescription(), bean.getValuesJson(),
								bean.getFileResources(), getBlueprintManager(), getContentBlueprintManager());
						AbstractPage abstractPage = Confluence.getSpaceHomePage(newSpace);
						return Response.ok(new BlueprintResourceModel(abstractPage.getId())).build();
					}
					catch (Exception ex) {
						BravelixLog.logError("Copy space via Blueprint Maker REST API failed", ex);
						return responseException("Copy space not successful.", ex);
					}
				}

			});
	}

	@PUT
	@Path("/createpage")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@PublicApi
	public Response createPage( final String jsonString ) {
		return (Response) getTransactionTemplate().execute(
			new TransactionCallback() {

				@Override
				public Object doInTransaction() {
					BlueprintBean bean = new BlueprintBean(jsonString);
					if (noPageBlueprintFound(bean)) {
						return response(Response.Status.NOT_FOUND, "Blueprint not found.");
					}
					if (noCreatePagePermissions(bean.getSpaceKey())) {
						return response(Response.Status.FORBIDDEN,
								"You don't have permission to create pages in the specified space.");
					}
					if (noDestinationSpaceFound(bean)) {
						return response(Response.Status.NOT_FOUND, "Destination space not found.");
					}
					if (noDestinationPageFound(bean) == false) {
						return response(Response.Status.FORBIDDEN, "Destination page already exists.");
					}
					try {
						AbstractPage abstractPage = BlueprintPage.createFromPageBlueprint(
								bean.getBlueprintName(), bean.getSpaceKey(), bean.getPageTitle(),
								bean.getDestinationParentPage(), bean.getValuesJson(),
								bean.getFileResources(), bean.getPageLabels());
						return Response.ok(new BlueprintResourceModel(abstractPage.getId())).build();
					}
					catch (Exception ex) {
						BravelixLog.logError("Create page via Blueprint Maker REST API failed", ex);
						return responseException("Create page not successful.", ex);
					}
				}

			});
	}

	@PUT
	@Path("/createspace")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	@PublicApi
	public Response createSpace( final String jsonString ) {
		return (Response) getTransactionTemplate().execute(
			new TransactionCallback() {

				@Override
				public Object doInTransaction() {
					BlueprintBean bean = new BlueprintBean(jsonString);
					if (noCreateSpacePermissions()) {
						return response(Response.Status.FORBIDDEN, "You don't have permission to create spaces.");
					}
					if (noDestinationSpaceFound(bean) == false) {
						return response(Response.Status.FORBIDDEN, "Destination space already exists.");
					}
					try {
						Space newSpace = SpaceBlueprint.createFromSpaceBlueprint(
								bean.getBlueprintName(), bean.getSourceSpaceKey(), bean.getSpaceName(),
								bean.getSpaceKey(), bean.getSpaceDescription(), bean.getValuesJson(),
								bean.getFileResources(), getBlueprintManager(), getContentBlueprintManager());
						AbstractPage abstractPage = Confluence.getSpaceHomePage(newSpace);
						return Response.ok(new BlueprintResourceModel(abstractPage.getId())).build();
					}
					catch (Exception ex) {
						BravelixLog.logError("Create space via Blueprint Maker REST API failed", ex);
						return responseException("Create space not successful.", ex);
					}
				}

			});
	}

	public BlueprintManager getBlueprintManager() {
		return blueprintManager;
	}

	public ContentBlueprintManager getContentBlueprintManager() {
		return contentBlueprintManager;
	}

	public TransactionTemplate getTransactionTemplate() {
		return transactionTemplate;
	}

	@POST
	@Path("/updatepage/{pageid}")
	@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public Response updatePage( @PathParam("pageid") final String pageId, final String jsonString ) {
		return (Response) getTransactionTemplate().execute(
			new TransactionCallback() {

				@Override
				public Object doInTransaction() {
					BlueprintBean bean = new BlueprintBean(jsonString);
					String newPageTitle = bean.getPageTitle();
					bean.setDestinationPage(pageId);

					if (noPageBlueprintFound(bean)) {
						return response(Response.Status.NOT_FOUND, "Blueprint not found.");
					}
					if (noDestinationPageFound(bean)) {
						return response(Response.Status.NOT_FOUND, "Destination page not found.");
					}
					try {
						AbstractPage abstractPage = BlueprintPage.regeneratePageFromBlueprint(
								bean.getBlueprintName(), pageId, newPageTitle, bean.getValuesJson(),
								bean.getFileResources(), bean.getPageLabels());
						return Response.ok(new BlueprintResourceModel(abstractPage.getId())).build();
					}
					catch (Exception ex) {
						BravelixLog.logError("Update page via Blueprint Maker REST API failed", ex);
						return responseException("Update page not successful.", ex);
					}
				}

			});
	}

}
