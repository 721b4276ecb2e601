/*
 * Describes one space blueprint: display data, the key of the Confluence space whose pages act as
 * the template, the key, name and description for the new space, access entries and declared
 * fields. The static factory resolves a blueprint by name and passes it, with the user's values
 * and files, to ContentMaker, which builds and returns the space. The full field set is merged on
 * first request: fields declared on the blueprint come first, and fields found on the template
 * space's pages only add ids not yet present. The merged map is then cached on the instance.
 */
package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.core.AttachmentResource;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixOrderedMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpaceBlueprint {

    protected String name;
    protected String description;
    protected List<String> spaceCategories;
    protected String blueprintSpaceKey;
    protected String spaceKey;
    protected String spaceName;
    protected String spaceDescription;
    protected List<Access> accesses;
    protected List<BlueprintField> blueprintFieldsFromSpaceBlueprint;
    protected BravelixOrderedMap<String, BlueprintField> allBlueprintFields;
    
    /**
     * Builds a new space from the named blueprint. currentSpaceKey is read only when the name
     * selects the copy-space blueprint. Any failure while building the content propagates to the
     * caller.
     */
    public static Space createFromSpaceBlueprint(String blueprintName, String currentSpaceKey, 
            String spaceName, String spaceKey,
            String spaceDescription, String valuesJson, Map<String, AttachmentResource> fileResources) 
                    throws Exception {
        
        // A copy-space blueprint is created fresh from the request values. Other names are looked
        // up in BlueprintDefinitions, which can yield null.
        SpaceBlueprint spaceBlueprint = CopySpaceBlueprint.isCopySpace(blueprintName) 
                ? new CopySpaceBlueprint(currentSpaceKey, spaceName, spaceKey, spaceDescription) 
                : BlueprintDefinitions.getSpaceBlueprint(blueprintName);

        // Only the lookup branch can reach this, because a constructor call never yields null.
        if (spaceBlueprint == null) {
            throw new Exception("Space blueprint " + blueprintName + " doesn't exist");
        }
        
        ContentMaker contentMaker = new ContentMaker(spaceBlueprint, spaceName, spaceKey, 
                spaceDescription, valuesJson, fileResources);
        return contentMaker.createSpace();
    }

    /**
     * Stores the arguments by reference. The merged field map is not built here;
     * getAllBlueprintFields builds it on first use. A null field list is allowed because its
     * getter replaces it with an empty list.
     */
    public SpaceBlueprint(String name, String description, List<String> spaceCategories,
    		String blueprintSpaceKey, String spaceKey, String spaceName, String spaceDescription,
    		List<BlueprintField> blueprintFieldsFromSpaceBlueprint, List<Access> accesses) {

        this.name = name;
        this.description = description;
        this.spaceCategories = spaceCategories;

        this.blueprintSpaceKey = blueprintSpaceKey;
        this.spaceKey = spaceKey;
        this.spaceName = spaceName;
        this.spaceDescription = spaceDescription;

        this.blueprintFieldsFromSpaceBlueprint = blueprintFieldsFromSpaceBlueprint;

        this.accesses = accesses;
    }

    public List<Access> getAccesses() {
        return accesses;
    }

    /**
     * Example: the blueprint declares ids a and b, and the template pages yield b and c. The
     * result is a, b, c, with b kept from the blueprint because putIfAbsent never overwrites.
     * After the first call the cached map is returned, so later changes to template pages are not
     * seen by this instance.
     */
    public BravelixOrderedMap<String, BlueprintField> getAllBlueprintFields() {
        if (allBlueprintFields == null) {
            allBlueprintFields = new BravelixOrderedMap<String, BlueprintField>();

            for (BlueprintField field : getBlueprintFieldsFromSpaceBlueprint()) {
                allBlueprintFields.put(field.getId(), field);
            }
            
            for (BlueprintField field : getBlueprintFieldsFromBlueprintSpacePages()) {
                allBlueprintFields.putIfAbsent(field.getId(), field);
            }
        }
	    return allBlueprintFields;
    }

    /**
     * Reads every page of the template space on each call. Duplicates are dropped through
     * List.contains, which uses BlueprintField.equals. First-seen order is kept, so the earliest
     * page to declare a field supplies it.
     */
    protected List<BlueprintField> getBlueprintFieldsFromBlueprintSpacePages() {
        List<BlueprintField> fields = new ArrayList<BlueprintField>();

        Space blueprintSpace = getBlueprintSpace();
        List<Page> pages = Confluence.getAllPages(blueprintSpace);
        for (Page page : pages) {
            BlueprintPage blueprintPage = BlueprintPage.get(page);
            for (BlueprintField field : blueprintPage.getFields()) {
                if (!fields.contains(field)) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * The new empty list is stored rather than returned as a temporary. Callers that add to it
     * therefore change this blueprint's declared fields.
     */
    public List<BlueprintField> getBlueprintFieldsFromSpaceBlueprint() {
        if (blueprintFieldsFromSpaceBlueprint == null) {
            blueprintFieldsFromSpaceBlueprint = new ArrayList<BlueprintField>();
        }
        return blueprintFieldsFromSpaceBlueprint;
    }

    /**
     * Looked up again on every call; the Space is not cached.
     */
    public Space getBlueprintSpace() {
        return Confluence.getSpace(getBlueprintSpaceKey());
    }

    public String getBlueprintSpaceKey() {
        return blueprintSpaceKey;
    }

    public String getDescription() {
        return description;
    }

    public String getHomePageTitleBlueprint() {
        return Confluence.getSpaceHomePage(getBlueprintSpace()).getTitle();
    }

    public String getName() {
        return name;
    }

    public List<String> getSpaceCategories() {
        return spaceCategories;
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

}
