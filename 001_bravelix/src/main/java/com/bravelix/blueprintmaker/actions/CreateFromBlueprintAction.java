package com.bravelix.blueprintmaker.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.core.AttachmentResource;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.actions.AttachmentUploadRequest;
import com.atlassian.confluence.plugins.createcontent.ContentBlueprintManager;
import com.atlassian.confluence.plugins.createcontent.actions.BlueprintManager;
import com.atlassian.confluence.plugins.createcontent.activeobjects.ContentBlueprintAo;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.bravelix.blueprintmaker.model.BlueprintPage;
import com.bravelix.blueprintmaker.model.CopyPageBlueprint;
import com.bravelix.blueprintmaker.model.SpaceBlueprint;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixString;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.java.ao.Query;

public class CreateFromBlueprintAction extends BlueprintMakerActionSupport {
	protected static final String SPACE_BLUEPRINT_TYPE = "space";
	protected static final String REGENERATE_PAGE = "regenerate";

	protected String selectedBlueprint;
	protected String originalPageTemplateId;
	protected String blueprintType;
	protected String blueprintName;
	protected String spaceName;
	protected String spaceKey;
	protected String spaceDescription;
	protected String pageTitle;
	protected String pageLabels;
	protected String values;
	protected String currentSpaceKey;
	protected String currentPageId;
	protected String destinationPageTitle;
	protected String createNewPage;

	protected BlueprintManager blueprintManager;
	protected ContentBlueprintManager contentBlueprintManager;
	protected ActiveObjects activeObjects;

	protected String createFromPageBlueprint() {
		try {
			AbstractPage newPage = null;
			if (CopyPageBlueprint.isCopyPage(getBlueprintName())) {
				newPage = BlueprintPage.copyPage(getCurrentPage(), getCurrentSpaceKey(), getPageTitle(),
					getDestinationPage());
			}
			else if (shouldRegeneratePage()) {
				newPage = BlueprintPage.regeneratePageFromBlueprint(getBlueprintName(), getCurrentPageId(), 
					getPageTitle(), getValues(), getFileResources(), getPageLabels());
			}
			else {
				newPage = BlueprintPage.createFromPageBlueprint(
					getBlueprintName(), getCurrentSpaceKey(), getPageTitle(), 
					getDestinationPage(), getValues(), getFileResources(), getPageLabels());				
			}
			setResult(Confluence.getPageURL(newPage));
			return SUCCESS;
		}
		catch (Exception ex) {
			BravelixLog.logDebug("Failed to create page from blueprint.", ex);
			addActionError(ex.getMessage());
			return ERROR;
		}
	}

	protected String createFromSpaceBlueprint() {
		try {
			Space newSpace = SpaceBlueprint.createFromSpaceBlueprint(
				getBlueprintName(), getCurrentSpaceKey(), getSpaceName(), getSpaceKey(),
				getSpaceDescription(), getValues(), getFileResources(), 
				getBlueprintManager(), getContentBlueprintManager());
			setResult(Confluence.getPageURL(Confluence.getSpaceHomePage(newSpace)));
			return SUCCESS;
		}
		catch (Exception ex) {
			BravelixLog.logError("Failed to create space from blueprint.", ex);
			addActionError(BravelixString.isSet(ex.getMessage()) 
				? ex.getMessage() 
				: "Failed to create space from blueprint: " + ex.toString());
			return ERROR;
		}
	}

	@Override
	public String execute() throws Exception {
		checkLicense();
		
		if (! isLicensed()) {
			return SUCCESS;
		}

		if (isLiveBlueprint()) {
			return updateLiveBlueprint();
		}
		
		return (isSpaceBlueprint())
			? createFromSpaceBlueprint()
			: createFromPageBlueprint();
	}

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public BlueprintManager getBlueprintManager() {
		return blueprintManager;
	}

	public String getBlueprintName() {
		return blueprintName;
	}

	public String getBlueprintType() {
		return blueprintType;
	}

	public ContentBlueprintManager getContentBlueprintManager() {
		return contentBlueprintManager;
	}

	protected List<ContentBlueprintAo> getContentBlueprints(final String spaceKey) {
		return (List<ContentBlueprintAo>)getActiveObjects()
			.executeInTransaction(new TransactionCallback<List<ContentBlueprintAo>>() {
				public List<ContentBlueprintAo> doInTransaction() {
					Query query = Query.select();
					query.setWhereClause("SPACE_KEY = ? OR SPACE_KEY IS NULL");
					query.setWhereParams(new Object[] { spaceKey });
					query.order("ID");
					List<ContentBlueprintAo> aos = Arrays.asList(
						activeObjects.find(ContentBlueprintAo.class, query));
					return aos;
				}
			});
	}

	public String getCreateNewPage() {
		return createNewPage;
	}
	
	public Page getCurrentPage() {
		AbstractPage currentPage = Confluence.getPageOrBlogPost(getCurrentPageId());
		return (currentPage instanceof Page) 
			? (Page)currentPage 
			: Confluence.getSpaceHomePage(currentPage);
	}

	public String getCurrentPageId() {
		return currentPageId;
	}

	public String getCurrentSpaceKey() {
		return currentSpaceKey;
	}

	public Page getDestinationPage() {
		if (! shouldRegeneratePage() && BravelixString.isSet(getDestinationPageTitle())) {
			String markupTitle = getDestinationPageTitle();
			int index = markupTitle.indexOf(":");
			String spaceKey = (index == -1) 
				? getCurrentSpaceKey() 
				: markupTitle.substring(0, index);
			String title = (index == -1) 
				? markupTitle 
				: markupTitle.substring(index + 1);
			Page page = Confluence.getPage(spaceKey, title);
			if (page == null) {
				page = Confluence.getPage(getCurrentSpaceKey(), getDestinationPageTitle());
			}
			return page;
		}

		return getCurrentPage();
	}

	public String getDestinationPageTitle() {
		return destinationPageTitle;
	}

	public Map<String, AttachmentResource> getFileResources() {
		Map<String, AttachmentResource> resources = new HashMap<String, AttachmentResource>();
		if (isMultiPartRequest()) {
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
		return SPACE_BLUEPRINT_TYPE.equalsIgnoreCase(getBlueprintType());
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	public void setBlueprintManager(BlueprintManager blueprintManager) {
		this.blueprintManager = blueprintManager;
	}

	public void setContentBlueprintManager(ContentBlueprintManager contentBlueprintManager) {
		this.contentBlueprintManager = contentBlueprintManager;
	}

	public void setCreateNewPage(String createNewPage) {
		this.createNewPage = createNewPage;
	}

	public void setCurrentPageId(String currentPageId) {
		this.currentPageId = currentPageId;
	}

	public void setCurrentSpaceKey(String currentSpaceKey) {
		this.currentSpaceKey = currentSpaceKey;
	}

	public void setDestinationPageTitle(String destinationPageTitle) {
		this.destinationPageTitle = destinationPageTitle;
	}

	public void setOriginalPageTemplateId(String originalPageTemplateId) {
		this.originalPageTemplateId = originalPageTemplateId;
	}

	public void setPageLabels(String pageLabels) {
		this.pageLabels = pageLabels;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public void setSelectedBlueprint(String selectedBlueprint) {
		this.selectedBlueprint = selectedBlueprint;
		
		if (! BravelixString.isSet(selectedBlueprint)) return;

		int split = selectedBlueprint.indexOf(":");

		if (split == -1) {
			this.blueprintName = selectedBlueprint;
			this.blueprintType = "space";
		}
		else {
			this.blueprintType = selectedBlueprint.substring(0, split);
			this.blueprintName = selectedBlueprint.substring(split + 1);
		}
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

	public void setValues(String values) {
		this.values = values;
	}

	public boolean shouldRegeneratePage() {
		return REGENERATE_PAGE.equalsIgnoreCase(getCreateNewPage());
	}

	protected String updateLiveBlueprint() {
		try {
			AbstractPage newPage = BlueprintPage.updateLiveBlueprint(
				getBlueprintName(), getCurrentPageId(), getMacroId(), getValues(), getFileResources());
			setResult(Confluence.getPageURL(newPage));
			return SUCCESS;
		}
		catch (Exception ex) {
			BravelixLog.logDebug("Failed to create page from blueprint.", ex);
			addActionError(ex.getMessage());
			return ERROR;
		}
	}
}
