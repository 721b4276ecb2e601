/*
 * Builds Confluence content from a blueprint: either a new space from a space blueprint, or a
 * page, optionally with its child tree, under a parent page from a page blueprint. Each
 * constructor loads the JSON values and file resources into one lazily created FieldSwapper, which
 * this instance reuses for every page it builds. For each page, the swapper is reset, given
 * destination values and the blueprint page, and then renders the title and body. After the page
 * is saved, a second save fills in the page id if the body asks for it, and labels, attachments,
 * metadata and view/edit restrictions are copied from the blueprint page. newSpace must be set
 * before any page is built, because bodies are rendered against it.
 */
package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.core.AttachmentResource;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.templates.PageTemplate;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ParseException;

public class ContentMaker
{
	/**
	 * Name, key and description of the space that createSpace makes; only the space-blueprint
	 * constructor and the setters set them.
	 */
	protected String spaceName;
	protected String spaceKey;
	protected String spaceDescription;

	/**
	 * Parent for createPage; null on the space path, where getDestinationSpaceKey falls back to
	 * newSpace.
	 */
	protected Page parentPage;
	/**
	 * Space that receives the generated content: the newly created space in createSpace, or the
	 * parent page's space in createPage.
	 */
	protected Space newSpace;

	/**
	 * Each public constructor sets only one of these; hasPageBlueprint tells the page path from
	 * the space path, which skips visibility checks, list-field labels and workflows.
	 */
	protected SpaceBlueprint spaceBlueprint;
	protected PageBlueprint pageBlueprint;

	protected FieldSwapper fieldSwapper;

	/**
	 * Leaves every field null; the FieldSwapper is still created on first use.
	 */
	protected ContentMaker() {
		super();
	}

	public ContentMaker(SpaceBlueprint spaceBlueprint, String spaceName, String spaceKey,
		String spaceDescription, String valuesJSON, Map<String,AttachmentResource> fileResources) throws ParseException {
		super();
		this.spaceBlueprint = spaceBlueprint;
		this.spaceName = spaceName;
		this.spaceKey = spaceKey;
		this.spaceDescription = spaceDescription;
		// Values and file resources are loaded once here and reused by every page this instance
		// builds.
		getFieldSwapper().addValues(valuesJSON);
		getFieldSwapper().addFileResources(fileResources);
	}

	public ContentMaker(PageBlueprint pageBlueprint, Page parentPage,
		String valuesJSON, Map<String,AttachmentResource> fileResources) throws ParseException {
		super();
		this.pageBlueprint = pageBlueprint;
		this.parentPage = parentPage;
		getFieldSwapper().addValues(valuesJSON);
		getFieldSwapper().addFileResources(fileResources);
	}

	/**
	 * Does nothing without a page blueprint; otherwise throws when that blueprint may not be used
	 * in the given space, naming the space through the parent page.
	 */
	protected void checkPageBlueprintPermissions(String spaceKey) throws Exception {

		if (getPageBlueprint() == null) {
			return;
		}

		if (! getPageBlueprint().isVisibleInSpace(spaceKey)) {
			throw new Exception("Page blueprint " + getPageBlueprint().getName() +
				" is not visible in space: " + getDestinationSpace().getName() + " (" +
				getDestinationSpace().getKey() + ")");
		}

	}

	/**
	 * Renders one blueprint blog post into newSpace and keeps its posting date. Values come from
	 * the new space's key rather than from a parent page, and no list-field labels, swapper
	 * attachments or workflows are applied.
	 */
	protected BlogPost createBlogpostFromBlueprint(BlogPost blueprintPage) throws Exception {

		BravelixLog.logDebug("Creating blog post: " + blueprintPage.getTitle());

		// Order matters: reset, then destination values, then the blueprint page, and only then
		// are the title and body rendered.
		getFieldSwapper().resetForNewPage();
		getFieldSwapper().addValuesForDestination(getNewSpace().getKey());
		getFieldSwapper().setBlueprintPage(blueprintPage);

		String pageTitle = getFieldSwapper().applyDataToPageTitle();
		String storageFormat = getFieldSwapper().applyDataToPageBody(getNewSpace());

		BlogPost blogpost = Confluence.createBlogPost(getNewSpace(), pageTitle, storageFormat,
			blueprintPage.getPostingCalendarDate());

		PageFields.saveFieldsToPage(blogpost, getFieldSwapper());
		updatePageWithPageId(blogpost, storageFormat);
		transferBlueprintPageData(blueprintPage, blogpost);

		return blogpost;

	}

	/**
	 * Requires a space blueprint, because getBlueprintSpace reads it.
	 */
	protected void createBlogpostsFromBlueprint() throws Exception {

		for (BlogPost blueprintPage : Confluence.getAllBlogPosts(getBlueprintSpace())) {
			createBlogpostFromBlueprint(blueprintPage);
		}

	}

	/**
	 * Page-path entry point: the parent's space becomes newSpace, the blueprint page is rendered
	 * under the parent with the given title template, and with includeChildren its permitted
	 * children are rebuilt under the new page. The blueprint page itself is passed as the
	 * home-page marker, so no child can match it and every child is created.
	 */
	public AbstractPage createPage(String pageTitle) throws Exception {

		if (getPageBlueprint().getConfluencePage() == null) {
			throw new Exception("Blueprint page " + getPageBlueprint().getSpaceKey() +
				":" + getPageBlueprint().getPageTitle() + " not found");
		}

		if (getParentPage() == null) {
			throw new Exception("Destination parent page not found");
		}

		// Must come before createPageFromBlueprint, which checks create rights and renders the
		// body against this space.
		setNewSpace(Confluence.getSpace(getParentPage()));
		Page blueprintPage = getPageBlueprint().getConfluencePage();
		Page page = createPageFromBlueprint(blueprintPage, getParentPage(), pageTitle, null);
		if (getPageBlueprint().includeChildren()) {
			createPagesFromBlueprint(Confluence.getPermittedChildren(blueprintPage), page, blueprintPage);
		}

		return page;

	}

	/**
	 * Creates one page. It checks create rights and blueprint visibility, renders the title and
	 * body with values from parentPage, saves, runs the page-id pass, copies the blueprint page's
	 * data, then saves attachments and fields. On the page path it also adds list-field labels and
	 * applies the blueprint workflow.
	 */
	protected Page createPageFromBlueprint(Page blueprintPage, Page parentPage,
		String pageTitleTemplate, Integer position) throws Exception {

		if (! Confluence.canCreate(getDestinationSpaceKey())) {
			throw new Exception("You don't have permission to create pages in space: " +
				getDestinationSpace().getName() + " (" + getDestinationSpace().getKey() + ")");
		}

		checkPageBlueprintPermissions(getDestinationSpaceKey());

		getFieldSwapper().resetForNewPage();
		getFieldSwapper().addValuesForDestination(parentPage);
		getFieldSwapper().setBlueprintPage(blueprintPage);

		String pageTitle = getFieldSwapper().applyDataToPageTitle(pageTitleTemplate);
		String storageFormat = getFieldSwapper().applyDataToPageBody(getNewSpace());

		if (hasPageBlueprint()) {
			// Keep automatic workflows from starting while the page is created;
			// the blueprint's workflow is applied once the page is complete
			getPageBlueprint().suspendAutomaticWorkflows();
		}

		Page page = Confluence.createPage(getNewSpace(), pageTitle, storageFormat,
			false, parentPage, null, null, position);

		updatePageWithPageId(page, storageFormat);
		transferBlueprintPageData(blueprintPage, page);

		if (hasPageBlueprint()) {
			// Collects the values of every list field flagged to add labels, skipping fields with
			// no stored value; for example, a flagged field holding [hr, onboarding] adds both
			// labels.
			BravelixList<String> labels = new BravelixList<String>();
			for (BlueprintField field : getPageBlueprint().getBlueprintFieldsFromPageBlueprint()) {
				if (! (field instanceof BlueprintListField)) {
					continue;
				}
				BlueprintListField listField  = (BlueprintListField)field;
				if (listField.isAddLabels()) {
					FieldValue fieldValue = getFieldSwapper().getValue(listField.getId());
					if (fieldValue != null) {
						// The cast assumes a list field's converted value is a BravelixList of
						// strings.
						labels.addAll((BravelixList<String>)fieldValue.getConvertedValue());
					}
				}
			}
			Confluence.addLabelsFromStrings(labels, page);
		}

		// Uploaded files are attached here, once the page exists and has an id.
		getFieldSwapper().saveAttachmentsToPage(page);
		PageFields.saveFieldsToPage(page, getFieldSwapper());

		if (hasPageBlueprint()) {
			getPageBlueprint().unsuspendAutomaticWorkflows();
			getPageBlueprint().applyWorkflow(page);
		}

		return page;

	}

	/**
	 * Walks the blueprint tree depth first: each blueprint page is created under parentPage, then
	 * its permitted children are rebuilt under the result. The blueprint space's home page is not
	 * copied; the new space's existing home page takes its place, and its children go under it.
	 * Ids are collected in blueprint order and become parentPage's child order; for example,
	 * blueprint children A, B, C give new A, B, C in that order.
	 */
	protected void createPagesFromBlueprint(List<Page> blueprintPages,
		Page parentPage, Page blueprintSpaceHomePage) throws Exception {

		Page newHomePage = Confluence.getSpaceHomePage(getNewSpace());
		List<Long> childPageIds = new ArrayList<Long>();

		for (Page blueprintPage : blueprintPages) {

			BravelixLog.logDebug("Creating page from blueprint: " + blueprintPage.getTitle());
			Page page;
			if (blueprintPage.getId() == blueprintSpaceHomePage.getId()) {
				page = newHomePage;
			}
			else {
				page = createPageFromBlueprint(
					blueprintPage, parentPage, Confluence.getTitle(blueprintPage), blueprintPage.getPosition());
			}

			childPageIds.add(page.getId());

			List<Page> childPages = Confluence.getPermittedChildren(blueprintPage);
			createPagesFromBlueprint(childPages, page, blueprintSpaceHomePage);

		}

		// Null at the top of a space copy, where pages sit directly under the space, so no order
		// is set there.
		if (parentPage != null) {
			// Page order is set once all the children have been created
			Confluence.setChildPageOrder(parentPage, childPageIds);
		}

	}

	/**
	 * Space-path entry point. It fails before creating anything if the blueprint space is missing
	 * or the key is already taken; everything after that builds on the newly created space.
	 */
	public Space createSpace() throws Exception {

		if (getSpaceBlueprint().getBlueprintSpace() == null) {
			throw new Exception("Blueprint space " + getSpaceBlueprint().
				getBlueprintSpaceKey() + " not found");
		}

		if (Confluence.getSpace(getSpaceKey()) != null) {
			throw new Exception("Space with key " + getSpaceKey() + " already exists");
		}

		BravelixLog.logDebug("Creating space " + getSpaceName() + " (" + getSpaceKey() + ")");
		setNewSpace(Confluence.createPrivateSpace(getSpaceKey(), getSpaceName(), getSpaceDescription()));

		BravelixLog.logDebug("Adding values to field swapper");
		// Must come before any applyData call below, so labels, categories and user and group
		// names can use values for the new space.
		getFieldSwapper().addValuesForDestination(getSpaceKey());

		BravelixLog.logDebug("Copying space labels to new space");
		// Blueprint space labels go through the swapper as one string and are split back into
		// labels afterwards.
		String labelString = getFieldSwapper().applyData(Confluence.getLabelString(getBlueprintSpace()));
		Confluence.addSpaceLabels(BravelixString.split(labelString), getNewSpace());

		BravelixLog.logDebug("Transferring space metadata");
		transferSpaceMetadata();

		BravelixLog.logDebug("Transferring space templates");
		transferSpaceTemplates();

		BravelixLog.logDebug("Adding space categories");

		List<String> spaceCategories = new ArrayList<String>();
		for (String category : getSpaceBlueprint().getSpaceCategories()) {
			spaceCategories.add(getFieldSwapper().applyData(category));
		}
		Confluence.addSpaceLabels(spaceCategories, getNewSpace());

		BravelixLog.logDebug("Granting all space permissions to creator");
		// Full rights are granted first, before the blueprint's own grants are added.
		Confluence.grantSpacePermissions(Confluence.allSpacePermissions(), getNewSpace());

		BravelixLog.logDebug("Applying blueprint space permissions");
		for (Access access : getSpaceBlueprint().getAccesses()) {

			for (AccessPermission accessPermission : access.getPermissions()) {

				// User and group names may hold field placeholders, so each is resolved before the
				// grant.
				String userOrGroupName = getFieldSwapper().applyData(accessPermission.getUserOrGroup());

				if (accessPermission.isGroupPermission()) {
					Confluence.grantSpacePermissionsToGroup(accessPermission.getPermissions(),
						getNewSpace(), userOrGroupName);
				}
				else if (accessPermission.isUserPermission()) {
					Confluence.grantSpacePermissions(accessPermission.getPermissions(),
						getNewSpace(), Confluence.getConfluenceUser(userOrGroupName));
				}
				else if (accessPermission.isAnonymousPermission()) {
					Confluence.grantSpacePermissionsToAnonymous(accessPermission.getPermissions(),
						getNewSpace());
				}

				// A group is created only when the blueprint asks for it and getGroup returns
				// null.
				if (accessPermission.isGroupPermission() && accessPermission.isCreateGroup() &&
					accessPermission.getGroup() == null) {
					Confluence.createGroup(userOrGroupName);
				}

			}

		}

		BravelixLog.logDebug("Setting space theme key");
		Confluence.setSpaceThemeKey(getNewSpace(), Confluence.getSpaceThemeKey(getBlueprintSpace()));

		BravelixLog.logDebug("Saving field data to space");
		SpaceFields.saveFieldsToSpace(getNewSpace(), getFieldSwapper());

		BravelixLog.logDebug("Replacing home page from blueprint home page");
		Page blueprintHomePage = Confluence.getSpaceHomePage(getBlueprintSpace());
		Page newHomePage = Confluence.getSpaceHomePage(getNewSpace());
		// Rebuilt after fields are saved to the space; createPagesFromBlueprint then reuses this
		// home page instead of copying the blueprint's.
		updateHomePageFromBlueprint(newHomePage, blueprintHomePage);

		BravelixLog.logDebug("Creating pages for new space");
		// A null parent means the top-level pages are not reordered, and any match to
		// blueprintHomePage maps to the updated home page.
		createPagesFromBlueprint(
			Confluence.getPermittedChildren(getBlueprintSpace()), null, blueprintHomePage);

		BravelixLog.logDebug("Creating blog posts for new space");
		createBlogpostsFromBlueprint();

		BravelixLog.logDebug("Finished space from blueprint");
		return getNewSpace();

	}

	public Space getBlueprintSpace() {
		return getSpaceBlueprint().getBlueprintSpace();
	}

	public Page getParentPage() {
		return parentPage;
	}

	/**
	 * Derived from the parent page, not from newSpace.
	 */
	public Space getDestinationSpace() {
		return Confluence.getSpace(getParentPage());
	}

	/**
	 * The parent's space key on the page path, newSpace's key on the space path, or an empty
	 * string when neither is set.
	 */
	public String getDestinationSpaceKey() {
		return (getParentPage() != null) ? Confluence.getSpaceKey(getParentPage()) :
			(getNewSpace() != null) ? getNewSpace().getKey() : "";
	}

	/**
	 * Created on first use and then shared by every page this instance builds.
	 */
	public FieldSwapper getFieldSwapper() {
		if (fieldSwapper == null) {
			fieldSwapper = new FieldSwapper();
		}
		return fieldSwapper;
	}

	public Space getNewSpace() {
		return newSpace;
	}

	public PageBlueprint getPageBlueprint() {
		return pageBlueprint;
	}

	/**
	 * Null when there is no page blueprint.
	 */
	public Page getPageBlueprintPage() {
		return (getPageBlueprint() != null) ? getPageBlueprint().getConfluencePage() : null;
	}

	public SpaceBlueprint getSpaceBlueprint() {
		return spaceBlueprint;
	}

	public String getSpaceDescription() {
		return spaceDescription;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public String getSpaceName() {
		return spaceName;
	}

	protected boolean hasPageBlueprint() {
		return (getPageBlueprint() != null);
	}

	/**
	 * Rewrites an existing page or blog post in place, using the page blueprint's page when
	 * blueprintPage is null. Values come from its parent, or from its space when it has no parent
	 * or is not a Page. With spaceBlueprint set, the title comes from the space blueprint's
	 * home-page title and the position from the blueprint page; otherwise newPageTitle is rendered
	 * and the page keeps its own position. Fields are saved before attachments here.
	 */
	public AbstractPage recreatePageFromBlueprint(AbstractPage page, Page blueprintPage,
		boolean spaceBlueprint, String newPageTitle) throws Exception {

		if (blueprintPage == null) {
			blueprintPage = getPageBlueprintPage();
		}

		getFieldSwapper().resetForNewPage();
		Page parentPage = (Confluence.isPage(page)) ? ((Page)page).getParent() : null;
		if (parentPage == null) {
			getFieldSwapper().addValuesForDestination(Confluence.getSpaceKey(page));
		}
		else {
			getFieldSwapper().addValuesForDestination(parentPage);
		}
		getFieldSwapper().setBlueprintPage(blueprintPage);

		String pageTitle = getFieldSwapper().applyDataToPageTitle(
			(spaceBlueprint) ? getSpaceBlueprint().getHomePageTitleBlueprint() : newPageTitle);
		String storageFormat = getFieldSwapper().applyDataToPageBody(Confluence.getSpace(page));

		Integer position = null;
		if (Confluence.isPage(page)) {
			position = (spaceBlueprint) ? blueprintPage.getPosition() :
				((Page)page).getPosition();
		}

		// Saved with a fixed change comment; updatePageWithPageId may save once more.
		Confluence.savePageTitleAndBody(page, pageTitle, storageFormat,
			"Updated from blueprint", false, position);
		updatePageWithPageId(page, storageFormat);

		transferBlueprintPageData(blueprintPage, page);

		PageFields.saveFieldsToPage(page, getFieldSwapper());
		getFieldSwapper().saveAttachmentsToPage(page);

		return page;

	}

	public void setNewSpace(Space newSpace) {
		this.newSpace = newSpace;
	}

	public void setSpaceDescription(String spaceDescription) {
		this.spaceDescription = spaceDescription;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	protected void transferAttachments(AbstractPage fromPage, AbstractPage toPage) {
		Confluence.copyAttachments(fromPage, toPage);
	}

	/**
	 * Runs after every create or recreate, so each generated page takes its blueprint page's
	 * labels, attachments, selected metadata and restrictions.
	 */
	protected void transferBlueprintPageData(AbstractPage blueprintPage,
		AbstractPage destinationPage) throws IOException {
		transferLabels(blueprintPage, destinationPage);
		transferAttachments(blueprintPage, destinationPage);
		transferPageMetadata(blueprintPage, destinationPage);
		transferRestrictions(blueprintPage, destinationPage);
	}

	protected void transferLabels(AbstractPage fromPage, AbstractPage toPage) {
		Confluence.syncLabels(toPage, Confluence.getLabelString(fromPage));
	}

	protected void transferPageMetadata(AbstractPage fromPage, AbstractPage toPage) {
		Confluence.copyPageMetadata(fromPage, toPage, BlueprintDefinitions.getPageMetadata());
	}

	/**
	 * View and edit restrictions are copied separately; when the blueprint page has no set of one
	 * kind, the destination's restrictions of that kind are left as they are. getAllExcept with an
	 * empty list yields every permission in the set.
	 */
	protected void transferRestrictions(AbstractPage fromPage, AbstractPage toPage) {

		ContentPermissionSet permissionSet = Confluence.getPageViewRestrictions(fromPage);
		if (permissionSet != null) {
			Confluence.setContentPermissions(permissionSet.
				getAllExcept(Collections.EMPTY_LIST), toPage, "View");
		}

		permissionSet = Confluence.getPageEditRestrictions(fromPage);
		if (permissionSet != null) {
			Confluence.setContentPermissions(permissionSet.
				getAllExcept(Collections.EMPTY_LIST), toPage, "Edit");
		}

	}

	protected void transferSpaceMetadata() {
		// Copies only the metadata keys that BlueprintDefinitions lists for spaces.
		Confluence.copySpaceMetadata(getBlueprintSpace(), getNewSpace(), BlueprintDefinitions.getSpaceMetadata());
	}

	/**
	 * Each blueprint template is copied into a new PageTemplate, added to the new space and saved,
	 * and its labels are synced after the save.
	 */
	protected void transferSpaceTemplates() {

		for (PageTemplate fromTemplate : getBlueprintSpace().getPageTemplates()) {
			PageTemplate toTemplate = new PageTemplate(fromTemplate);
			getNewSpace().addPageTemplate(toTemplate);
			Confluence.getPageTemplateManager().savePageTemplate(toTemplate, null);
			Confluence.syncLabels(toTemplate, Confluence.getLabelString(fromTemplate));
		}

	}

	protected AbstractPage updateHomePageFromBlueprint(Page page, Page blueprintPage)
		throws Exception {
		return recreatePageFromBlueprint(page, blueprintPage, true, null);
	}

	/**
	 * Second pass for bodies that refer to the page's own id, which exists only after creation.
	 * The PAGE ID field is filled in and the body is saved again without a permission check; for
	 * example, page 12345 gets 12345 in place of the field. Nothing is saved when the body does
	 * not use the field.
	 */
	protected void updatePageWithPageId(AbstractPage abstractPage, String storageFormat)
		throws Exception {
		if (getFieldSwapper().needsSubstitution(storageFormat, "PAGE ID")) {
			FieldValue fieldValue = new FieldValue("PAGE ID", BlueprintFieldType.MEDIUM,
				abstractPage.getIdAsString());
			storageFormat = getFieldSwapper().applyData(storageFormat, "PAGE ID", fieldValue);
			Confluence.savePageWithoutPermissionCheck(abstractPage, storageFormat, "Add page ID after page created.", false);
		}
	}

}
