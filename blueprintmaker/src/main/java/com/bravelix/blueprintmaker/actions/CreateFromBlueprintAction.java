/*
 * Handles the POST that builds content from a chosen blueprint: a new space, a new page, a copy of
 * the current page, a regenerated page, or an update to a live blueprint macro. Struts fills the
 * string parameters first, and setSelectedBlueprint splits the selection into type and name.
 * execute then picks a path from the license, the live flag, the type and the createNewPage value.
 * Each path hands form values, uploaded files and labels to the model classes, stores the
 * resulting page URL with setResult and returns "success", or adds an action error and returns
 * "error".
 */
package com.bravelix.blueprintmaker.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.core.AttachmentResource;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.actions.AttachmentUploadRequest;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.struts.httpmethod.HttpMethod;
import com.atlassian.struts.httpmethod.PermittedMethods;
import com.bravelix.blueprintmaker.model.BlueprintPage;
import com.bravelix.blueprintmaker.model.CopyPageBlueprint;
import com.bravelix.blueprintmaker.model.SpaceBlueprint;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixString;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class CreateFromBlueprintAction extends BlueprintMakerActionSupport {
	/**
	 * Compared case-insensitively with blueprintType; it is also the type assumed when the
	 * selection has no colon.
	 */
	protected static final String SPACE_BLUEPRINT_TYPE = "space";
	/**
	 * The createNewPage value, compared case-insensitively, that turns page creation into
	 * regeneration of the current page.
	 */
	protected static final String REGENERATE_PAGE = "regenerate";

	protected String blueprintName;
	protected String blueprintType;
	protected String createNewPage;
	protected String currentPageId;
	protected String currentSpaceKey;
	protected ActiveObjects activeObjects;
	protected String destinationPageTitle;
	protected String originalPageTemplateId;
	protected String pageTitle;
	protected String pageLabels;
	protected String selectedBlueprint;

	protected String spaceDescription;
	protected String spaceKey;
	protected String spaceName;
	protected String values;

	protected String createFromPageBlueprint() {
		try {
			AbstractPage newPage = null;
			// The copy check comes before regeneration, so a copy blueprint ignores createNewPage.
			if (CopyPageBlueprint.isCopyPage(getBlueprintName())) {
				newPage = BlueprintPage.copyPage(getCurrentPage(), getCurrentSpaceKey(), getPageTitle(), getDestinationPage());
			}
			else if (shouldRegeneratePage()) {
				newPage = BlueprintPage.regeneratePageFromBlueprint(getBlueprintName(), getCurrentPageId(),
						getPageTitle(),	getValues(), getFileResources(), getPageLabels());
			}
			else {
				newPage = BlueprintPage.createFromPageBlueprint(getBlueprintName(), getCurrentSpaceKey(),
						getPageTitle(), getDestinationPage(), getValues(),
						getFileResources(), getPageLabels());
			}

			setResult(Confluence.getPageURL(newPage));
			return "success";
		}
		catch (Exception ex) {
			BravelixLog.logDebug("Failed to create page from blueprint.", ex);
			// Unlike the space path, the exception message is used as it is, with no fallback text
			// when it is empty.
			addActionError(ex.getMessage());
			return "error";
		}
	}

	protected String createFromSpaceBlueprint() {
		try {
			Space newSpace = SpaceBlueprint.createFromSpaceBlueprint(getBlueprintName(),
					getCurrentSpaceKey(), getSpaceName(), getSpaceKey(), getSpaceDescription(),
					getValues(), getFileResources());

			// The result points at the new space's home page rather than at the space itself.
			setResult(Confluence.getPageURL(Confluence.getSpaceHomePage(newSpace)));
			return "success";
		}
		catch (Exception ex) {
			BravelixLog.logError("Failed to create space from blueprint.", ex);
			// Falls back to the exception's toString when it has no message, so the user still
			// sees some text.
			addActionError(BravelixString.isSet(ex.getMessage())
					? ex.getMessage()
					: "Failed to create space from blueprint: " + ex.toString());
			return "error";
		}
	}

	@Override
	@PermittedMethods( { HttpMethod.POST })
	public String execute() throws Exception {
		checkLicense();
		// When unlicensed, checkLicense has already added an error, yet the method returns
		// "success" without creating anything.
		if (!isLicensed()) {
			return "success";
		}
		// A live blueprint update is checked before the space-or-page choice.
		if (isLiveBlueprint()) {
			return updateLiveBlueprint();
		}
		return isSpaceBlueprint() ? createFromSpaceBlueprint() : createFromPageBlueprint();
	}

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public String getBlueprintName() {
		return blueprintName;
	}

	public String getBlueprintType() {
		return blueprintType;
	}

	public String getCreateNewPage() {
		return createNewPage;
	}

	public Page getCurrentPage() {
		AbstractPage currentPage = Confluence
				.getPageOrBlogPost(getCurrentPageId());
		// Anything other than a Page, such as a blog post, is replaced by the result of
		// Confluence.getSpaceHomePage for that content.
		return currentPage instanceof Page ? (Page) currentPage : Confluence
				.getSpaceHomePage(currentPage);
	}

	public String getCurrentPageId() {
		return currentPageId;
	}

	public String getCurrentSpaceKey() {
		return currentSpaceKey;
	}

	public Page getDestinationPage() {
		// Regeneration and an empty destination title both place the result under the current
		// page.
		if (shouldRegeneratePage() || !BravelixString.isSet(getDestinationPageTitle())) {
			return getCurrentPage();
		}
		String markupTitle = getDestinationPageTitle();
		// Example: "DOC:Release Notes" looks up "Release Notes" in space DOC, while "Notes" with
		// no colon looks up "Notes" in the current space.
		int index = markupTitle.indexOf(":");
		String spaceKey = index == -1 ? getCurrentSpaceKey() : markupTitle.substring(0, index);
		String title = index == -1 ? markupTitle : markupTitle.substring(index + 1);
		Page page = Confluence.getPage(spaceKey, title);
		// The second lookup covers titles that themselves contain a colon, such as "Q1: Plan" in
		// the current space.
		if (page == null) {
			// Try current space and full title
			page = Confluence.getPage(getCurrentSpaceKey(), getDestinationPageTitle());
		}
		// Null when neither lookup finds a page.
		return page;
	}

	public String getDestinationPageTitle() {
		return destinationPageTitle;
	}

	public Map<String, AttachmentResource> getFileResources() {
		// Files are keyed by filename, so two uploads with the same name keep only the later one;
		// without a multipart request the map is empty.
		Map<String, AttachmentResource> resources = new HashMap<String, AttachmentResource>();
		if (getMultiPartRequest() != null) {
			AttachmentUploadRequest uploadRequest = new AttachmentUploadRequest(getMultiPartRequest());
			for (AttachmentResource resource : uploadRequest.getResources()) {
				resources.put(resource.getFilename(), resource);
			}
		}
		return resources;
	}

	public AbstractPage getOriginalPageTemplate() {
		return Confluence.getPageOrBlogPost(getOriginalPageTemplateId());
	}

	public String getOriginalPageTemplateId() {
		return originalPageTemplateId;
	}

	protected List<String> getPageLabels() {
		// Turns the raw comma-separated pageLabels parameter into a list.
		return BravelixString.splitCommaSeparated(getPageLabelsString());
	}

	public String getPageLabelsString() {
		return pageLabels;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public String getSelectedBlueprint() {
		return selectedBlueprint;
	}

	public String getSpaceDescription() {
		return spaceDescription;
	}

	/**
	 * Returns the key entered for the new space; the space the user is working in comes from
	 * currentSpaceKey instead.
	 */
	@Override
	public String getSpaceKey() {
		return spaceKey;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public String getValues() {
		return values;
	}

	public boolean isSpaceBlueprint() {
		// A null or other type is not a space blueprint, so a missing selection falls through to
		// page creation.
		return SPACE_BLUEPRINT_TYPE.equalsIgnoreCase(getBlueprintType());
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	@StrutsParameter
	public void setCreateNewPage(String createNewPage) {
		this.createNewPage = createNewPage;
	}

	@StrutsParameter
	public void setCurrentPageId(String currentPageId) {
		this.currentPageId = currentPageId;
	}

	@StrutsParameter
	public void setCurrentSpaceKey(String currentSpaceKey) {
		this.currentSpaceKey = currentSpaceKey;
	}

	@StrutsParameter
	public void setDestinationPageTitle(String destinationPageTitle) {
		this.destinationPageTitle = destinationPageTitle;
	}

	@StrutsParameter
	public void setOriginalPageTemplateId(String originalPageTemplateId) {
		this.originalPageTemplateId = originalPageTemplateId;
	}

	@StrutsParameter
	public void setPageLabels(String pageLabels) {
		this.pageLabels = pageLabels;
	}

	@StrutsParameter
	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	@StrutsParameter
	public void setSelectedBlueprint(String selectedBlueprint) {
		this.selectedBlueprint = selectedBlueprint;
		// The raw value is stored even when empty, but type and name are then left as they were.
		if (!BravelixString.isSet(selectedBlueprint)) {
			return;
		}
		// Example: "page:meetingNotes" gives type "page" and name "meetingNotes", and "team" gives
		// type "space" and name "team"; any prefix other than space leads to the page path.
		int split = selectedBlueprint.indexOf(":");
		if (split == -1) {
			this.blueprintName = selectedBlueprint;
			this.blueprintType = SPACE_BLUEPRINT_TYPE;
		}
		else {
			this.blueprintType = selectedBlueprint.substring(0, split);
			this.blueprintName = selectedBlueprint.substring(split + 1);
		}
	}

	@StrutsParameter
	public void setSpaceDescription(String spaceDescription) {
		this.spaceDescription = spaceDescription;
	}

	@StrutsParameter
	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	@StrutsParameter
	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	@StrutsParameter
	public void setValues(String values) {
		this.values = values;
	}

	public boolean shouldRegeneratePage() {
		return REGENERATE_PAGE.equalsIgnoreCase(getCreateNewPage());
	}

	protected String updateLiveBlueprint() {
		try {
			// Uses the macro id from the base class together with the current page id; the
			// selected name, form values and uploads are passed as in page creation.
			AbstractPage newPage = BlueprintPage.updateLiveBlueprint(
					getBlueprintName(), getCurrentPageId(), getMacroId(),
					getValues(), getFileResources());

			setResult(Confluence.getPageURL(newPage));
			return "success";
		}
		catch (Exception ex) {
			BravelixLog.logDebug("Failed to create page from blueprint.", ex);
			addActionError(ex.getMessage());
			return "error";
		}
	}
}
