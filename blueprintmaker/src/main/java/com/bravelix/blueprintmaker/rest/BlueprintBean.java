/*
 * Turns a blueprint REST request body into plain fields and resolves the Confluence objects they
 * name on demand. The body may hold blueprint.name, source.spaceKey and source.pageTitle, and a
 * destination given by pageId or spaceKey, with pageTitle, spaceName, spaceDescription, and
 * parentPageTitleId or parentPageTitle. A "fields" array is kept as a JSON string. The destination
 * page, parent page and space, and the page and space blueprints, are cached once a lookup returns
 * non-null. The source page and source space are looked up on every call.
 */
package com.bravelix.blueprintmaker.rest;

import com.atlassian.confluence.core.AttachmentResource;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.bravelix.blueprintmaker.model.BlueprintDefinitions;
import com.bravelix.blueprintmaker.model.PageBlueprint;
import com.bravelix.blueprintmaker.model.SpaceBlueprint;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixString;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BlueprintBean {

    protected static final String BLUEPRINT_KEY = "blueprint";
    protected static final String NAME_KEY = "name";
    protected static final String SOURCE_KEY = "source";
    protected static final String DESTINATION_KEY = "destination";
    protected static final String DESTINATION_PAGE_ID_KEY = "pageId";
    protected static final String SPACE_KEY_KEY = "spaceKey";
    protected static final String SPACE_NAME_KEY = "spaceName";
    protected static final String SPACE_DESCRIPTION_KEY = "spaceDescription";
    protected static final String PAGE_TITLE_KEY = "pageTitle";
    protected static final String PARENT_PAGE_TITLE_ID_KEY = "parentPageTitleId";
    protected static final String PARENT_PAGE_TITLE_KEY = "parentPageTitle";
    protected static final String FIELDS_KEY = "fields";

    protected String blueprintName;
    protected String spaceKey;
    protected String spaceName;
    protected String spaceDescription;
    protected String pageTitle;
    protected String sourceSpaceKey;
    protected String sourcePageTitle;
    protected String parentPageTitle;
    protected Boolean replaceLabels;

    protected PageBlueprint pageBlueprint;
    protected SpaceBlueprint spaceBlueprint;
    protected Page destinationParentPage;
    protected AbstractPage destinationPage;
    protected Space destinationSpace;
    protected String valuesJson;
    protected List<String> pageLabels;
    protected Map<String, AttachmentResource> fileResources;

	/**
	 * The whole parse runs in one try block. A failure logs at debug level and keeps whatever was
	 * set before it. Example: if "destination" is not an object, getJSONObject throws after
	 * blueprint and source are set, so the destination values and the field values stay null.
	 */
	public BlueprintBean(String jsonString) {
		
		try {
			JSONObject json = new JSONObject(jsonString);
			
			if (json.has(BLUEPRINT_KEY)) {
				JSONObject blueprint = json.getJSONObject(BLUEPRINT_KEY);
				if (blueprint.has(NAME_KEY)) {
					setBlueprintName(blueprint.getString(NAME_KEY));
				}
			}
			
			if (json.has(SOURCE_KEY)) {
				JSONObject source = json.getJSONObject(SOURCE_KEY);
				if (source.has(SPACE_KEY_KEY)) {
					setSourceSpaceKey(source.getString(SPACE_KEY_KEY));
				}
				if (source.has(PAGE_TITLE_KEY)) {
					setSourcePageTitle(source.getString(PAGE_TITLE_KEY));
				}
			}
			
			if (json.has(DESTINATION_KEY)) {
				JSONObject destination = json.getJSONObject(DESTINATION_KEY);
				// pageId wins: the page or blog post it names supplies spaceKey and pageTitle, and
				// a spaceKey given alongside is ignored. If the id does not resolve, spaceKey
				// stays unset. A pageTitle key read below replaces the derived title.
				if (destination.has(DESTINATION_PAGE_ID_KEY)) {
					setDestinationPage(destination.getString(DESTINATION_PAGE_ID_KEY));				
				}
				else if (destination.has(SPACE_KEY_KEY)) {
					setSpaceKey(destination.getString(SPACE_KEY_KEY));
				}
				if (destination.has(PAGE_TITLE_KEY)) {
					setPageTitle(destination.getString(PAGE_TITLE_KEY));
				}
				if (destination.has(SPACE_NAME_KEY)) {
					setSpaceName(destination.getString(SPACE_NAME_KEY));
				}
				if (destination.has(SPACE_DESCRIPTION_KEY)) {
					setSpaceDescription(destination.getString(SPACE_DESCRIPTION_KEY));
				}
				// The id wins over the plain title. If the id does not resolve, the parent title
				// stays unset, and parentPageTitle is not used as a fallback.
				if (destination.has(PARENT_PAGE_TITLE_ID_KEY)) {
					AbstractPage abstractPage = Confluence.getPageOrBlogPost(destination.getString(PARENT_PAGE_TITLE_ID_KEY));
					if (abstractPage != null) {
						setParentPageTitle(Confluence.getTitle(abstractPage));
					}
				}
				else if (destination.has(PARENT_PAGE_TITLE_KEY)) {
					setParentPageTitle(destination.getString(PARENT_PAGE_TITLE_KEY));
				}
			}
			
			// The array is re-serialised to a string; its contents are not checked here.
			if (json.has(FIELDS_KEY)) {
				JSONArray values = json.getJSONArray(FIELDS_KEY);
				setValuesJson(values.toString());
			}
		}
		catch (Exception ex) {
			BravelixLog.logDebug("Failed to parse parameters for Blueprint REST API", ex);
		}
	}

    protected String getBlueprintName() {
		return blueprintName;
	}

	/**
	 * Only a non-null result is cached, so a missing page is looked up again on every call.
	 * isCreating depends on that.
	 */
	protected AbstractPage getDestinationPage() {
		if (destinationPage == null) {
			destinationPage = Confluence.getPage(getSpaceKey(), getPageTitle());
		}
		return destinationPage;
	}

	/**
	 * When no parent title is set, the parent is the destination space's home page.
	 */
	protected Page getDestinationParentPage() {
		if (destinationParentPage == null) { 
			destinationParentPage = BravelixString.isSet(getParentPageTitle()) 
									? Confluence.getPage(getSpaceKey(), getParentPageTitle()) 
									: Confluence.getSpaceHomePage(getSpaceKey());
		}
		return destinationParentPage;
	}

	protected Space getDestinationSpace() {
		if (destinationSpace == null) {
			destinationSpace = Confluence.getSpace(getSpaceKey());
		}
		return destinationSpace;
	}

    /**
     * Always an empty, immutable map, whatever the fileResources field holds.
     */
    public Map<String, AttachmentResource> getFileResources() {
        return Collections.<String, AttachmentResource>emptyMap();
    }

	protected PageBlueprint getPageBlueprint() {
		if (pageBlueprint == null) {
			pageBlueprint = BlueprintDefinitions.getPageBlueprint(getBlueprintName());
		}
		return pageBlueprint;
	}

    /**
     * Always an empty, immutable list, whatever the pageLabels field holds.
     */
    public List<String> getPageLabels() {
        return Collections.<String>emptyList();
    }
    
	protected String getPageTitle() {
		return pageTitle;
	}

	protected String getParentPageTitle() {
		return parentPageTitle;
	}

	/**
	 * The constructor never sets this, so it is null unless setReplaceLabels has been called.
	 */
	protected Boolean getReplaceLabels() {
		return replaceLabels;
	}

	protected AbstractPage getSourcePage() {
		return Confluence.getPage(getSourceSpaceKey(), getSourcePageTitle());
	}

	public String getSourcePageTitle() {
		return sourcePageTitle;
	}

	protected Space getSourceSpace() {
		return Confluence.getSpace(getSourceSpaceKey());
	}

	public String getSourceSpaceKey() {
		return sourceSpaceKey;
	}

	protected SpaceBlueprint getSpaceBlueprint() {
		if (spaceBlueprint == null) {
			spaceBlueprint = BlueprintDefinitions.getSpaceBlueprint(getBlueprintName());
		}
		return spaceBlueprint;
	}

	public String getSpaceDescription() {
		return spaceDescription;
	}

	protected String getSpaceKey() {
		return spaceKey;
	}

	public String getSpaceName() {
		return spaceName;
	}

    public String getValuesJson() {
        return valuesJson;
    }

	/**
	 * True while no page with the destination title is found in the destination space.
	 */
	protected boolean isCreating() {
		return getDestinationPage() == null;
	}

    protected void setBlueprintName(String blueprintName) {
        this.blueprintName = blueprintName;
    }

    /**
     * Accepts a page or blog post id as a string. An id that does not resolve leaves spaceKey and
     * pageTitle as they were. The page itself is not stored; getDestinationPage finds it again
     * later by space key and title.
     */
    public void setDestinationPage(String pageIdAsString) {
        AbstractPage abstractPage = Confluence.getPageOrBlogPost(pageIdAsString);
        if (abstractPage != null) {
            setSpaceKey(Confluence.getSpaceKey(abstractPage));
            setPageTitle(Confluence.getTitle(abstractPage));
        }
    }

    protected void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    protected void setParentPageTitle(String parentPageTitle) {
        this.parentPageTitle = parentPageTitle;
    }

    protected void setReplaceLabels(Boolean replaceLabels) {
        this.replaceLabels = replaceLabels;
    }

    public void setSourcePageTitle(String sourcePageTitle) {
        this.sourcePageTitle = sourcePageTitle;
    }

    public void setSourceSpaceKey(String sourceSpaceKey) {
        this.sourceSpaceKey = sourceSpaceKey;
    }

    public void setSpaceDescription(String spaceDescription) {
        this.spaceDescription = spaceDescription;
    }

    protected void setSpaceKey(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public void setSpaceName(String spaceName) {
        this.spaceName = spaceName;
    }

    public void setValuesJson(String valuesJson) {
        this.valuesJson = valuesJson;
    }

}
