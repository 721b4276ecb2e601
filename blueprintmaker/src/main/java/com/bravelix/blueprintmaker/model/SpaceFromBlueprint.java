/*
 * Creates a new Confluence space by copying a space blueprint's source space. It first checks the
 * blueprint and the key, then creates a private space and copies labels, categories, metadata,
 * permissions, the theme, the home page, the page tree and the blog posts. Substitution values
 * come either from a JSON array of name/value objects or from an empty map. They are applied to
 * labels, categories, user and group names, and page content. The blueprint and its source space
 * are looked up lazily and cached, and newSpace, set inside createSpace, is read by each creation
 * step after it.
 */
package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.json.parser.JSONArray;
import com.atlassian.confluence.json.parser.JSONException;
import com.atlassian.confluence.json.parser.JSONObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class transfers a SpaceBlueprint to a new Space.
 * 
 * If there is a failure during the creation process, no rollback is performed,
 * so it is possible to have partially formed content.
 */
public class SpaceFromBlueprint
{
	protected String blueprintName;
	protected String spaceName;
	protected String spaceKey;
	protected String spaceDescription;
	protected String jsonDataString;
	/**
	 * Substitution values keyed by name; they stay null if the JSON given to the first constructor
	 * cannot be parsed.
	 */
	protected Map<String, Object> values;
	/**
	 * Cache filled by getBlueprintSpace on first use.
	 */
	protected Space blueprintSpace;
	/**
	 * Set by createSpace once the private space exists; the page and blog helpers create content
	 * in it.
	 */
	protected Space newSpace;
	protected SpaceBlueprint spaceBlueprint;

	protected SpaceFromBlueprint()
	{
		super();
	}

	public SpaceFromBlueprint(String blueprintName, String spaceName, String spaceKey, String spaceDescription, String jsonString)
	{
		this();
		this.blueprintName = blueprintName;
		this.spaceName = spaceName;
		this.spaceKey = spaceKey;
		this.spaceDescription = spaceDescription;
		setJsonDataString(jsonString);
	}
	
	/**
	 * With this constructor blueprintName stays null, because the blueprint is supplied directly
	 * and never looked up by name.
	 */
	public SpaceFromBlueprint(SpaceBlueprint spaceBlueprint, String spaceName, String spaceKey, String spaceDescription)
	{
		this();
		this.spaceBlueprint = spaceBlueprint;
		this.spaceName = spaceName;
		this.spaceKey = spaceKey;
		this.spaceDescription = spaceDescription;
		values = new HashMap<String, Object>();
	}

	/**
	 * Null passes straight through; otherwise the text is filled from getSubstitutionMap, so the
	 * "SPACE KEY" entry is available here.
	 */
	protected String applyData(String blueprintString)
	{
		return blueprintString == null ? null : PageFromBlueprint.applyData(
			blueprintString, null, getSubstitutionMap());
	}

	protected BlogPost createBlogpostFromBlueprint(BlogPost blueprintPage) throws Exception
	{
		PageFromBlueprint pageFromBlueprint = pageFromBlueprint(blueprintPage);
		String pageTitle = pageFromBlueprint.getPageTitle();
		String storageFormat = pageFromBlueprint.applyDataToBlueprint();
		// The blueprint post's posting date is kept on the copy.
		BlogPost blogpost = Confluence.createBlogPost(getNewSpace(), pageTitle,
			storageFormat, blueprintPage.getPostingCalendarDate());
		// Labels, attachments and metadata can only be copied once the target page exists, so they
		// follow its creation.
		transferLabels(blueprintPage, blogpost);
		transferAttachments(blueprintPage, blogpost);
		transferPageMetadata(blueprintPage, blogpost);
		return blogpost;
	}

	protected void createBlogpostsFromBlueprint() throws Exception
	{
		Space blueprintSpace = getBlueprintSpace();
		for (BlogPost blueprintPage : Confluence.getAllBlogPosts(blueprintSpace))
		{
			createBlogpostFromBlueprint(blueprintPage);
		}
	}

	protected Page createPageFromBlueprint(Page blueprintPage, Page parentPage) throws Exception
	{
		PageFromBlueprint pageFromBlueprint = pageFromBlueprint(blueprintPage);
		String pageTitle = pageFromBlueprint.getPageTitle();
		String storageFormat = pageFromBlueprint.applyDataToBlueprint();
		// The blueprint page's position is carried over so siblings keep their order.
		Page page = Confluence.createPage(getNewSpace(), pageTitle, storageFormat,
			false, parentPage, null, null, blueprintPage.getPosition());
		transferLabels(blueprintPage, page);
		transferAttachments(blueprintPage, page);
		transferPageMetadata(blueprintPage, page);
		return page;
	}

	protected void createPagesFromBlueprint(List<Page> blueprintPages, Page parentPage,
		Page blueprintSpaceHomePage)
		throws Exception
	{
		// Fetched again on each recursive call.
		Page newHomePage = Confluence.getSpaceHomePage(getNewSpace());
		for (Page blueprintPage : blueprintPages)
		{
			Page page;
			// The new space already has a home page whose content was filled by
			// updateHomePageFromBlueprint, so it is reused as the parent rather than created
			// twice.
			if (blueprintPage.getId() == blueprintSpaceHomePage.getId())
			{
				page = newHomePage;
			}
			else
			{
				page = createPageFromBlueprint(blueprintPage, parentPage);
			}
			// Recurses depth-first, so each child is created under the copy of its blueprint
			// parent; top-level pages come in with a null parent.
			createPagesFromBlueprint(Confluence.getPermittedChildren(blueprintPage),
				page, blueprintSpaceHomePage);
		}
	}

	public Space createSpace() throws Exception
	{
		// These three checks throw before anything is created, so a failure here leaves no partial
		// space.
		if (getSpaceBlueprint() == null)
		{
			throw new Exception("Space blueprint " + getBlueprintName()
				+ " doesn't exist");
		}
		
		if (getSpaceBlueprint().getBlueprintSpace() == null)
		{
			throw new Exception("Blueprint space "
				+ getSpaceBlueprint().getBlueprintSpaceKey() + " doesn't exist");
		}
		
		if (Confluence.getSpace(getSpaceKey()) != null)
		{
			throw new Exception("Space with key " + getSpaceKey() + " already exists");
		}

		setNewSpace(Confluence.createPrivateSpace(getSpaceKey(), getSpaceName(),
			getSpaceDescription()));

		// The blueprint space's label string has values substituted and is then split into
		// separate labels for the new space.
		String labelString = applyData(Confluence.getLabelString(getBlueprintSpace()));
		Confluence.addSpaceLabels(BravelixString.split(labelString), getNewSpace());
		
		transferSpaceMetadata();
		
		List<String> spaceCategories = new ArrayList<String>();
		// Each category is filled with values and added as a space label as well.
		for (String category : getSpaceBlueprint().getSpaceCategories())
		{
			spaceCategories.add(applyData(category));
		}
		Confluence.addSpaceLabels(spaceCategories, getNewSpace());
		
		// The full permission set is granted through the two-argument form before the blueprint's
		// own access entries are processed.
		Confluence.grantSpacePermissions(Confluence.allSpacePermissions(), getNewSpace());
		for (Access access : getSpaceBlueprint().getAccesses())
		{
			for (AccessPermission accessPermission : access.getPermissions())
			{
				// The name itself can contain placeholders, for example one filled from "SPACE
				// KEY".
				String userOrGroupName = applyData(accessPermission.getUserOrGroup());
				if (accessPermission.isGroupPermission())
				{
					Confluence.grantSpacePermissionsToGroup(accessPermission.getPermissions(),
						getNewSpace(), userOrGroupName);
				}
				else if (accessPermission.isUserPermission())
				{
					Confluence.grantSpacePermissions(accessPermission.getPermissions(),
						getNewSpace(), Confluence.getConfluenceUser(userOrGroupName));
				}
				else if (accessPermission.isAnonymousPermission())
				{
					Confluence.grantSpacePermissionsToAnonymous(
						accessPermission.getPermissions(), getNewSpace());
				}
				// The group is created only when the entry asks for it and getGroup() returns
				// null; this happens after the permission grant to that name.
				if (accessPermission.isGroupPermission()
					&& accessPermission.isCreateGroup()
					&& accessPermission.getGroup() == null)
				{
					Confluence.createGroup(userOrGroupName);
				}
			}
		}
		
		Confluence.setSpaceThemeKey(getNewSpace(), Confluence.getSpaceThemeKey(getBlueprintSpace()));
		Page blueprintHomePage = Confluence.getSpaceHomePage(getBlueprintSpace());
		Page newHomePage = Confluence.getSpaceHomePage(getNewSpace());
		// The home page is updated before the tree walk, which then reuses it as the parent of the
		// top-level pages.
		updateHomePageFromBlueprint(newHomePage, blueprintHomePage);
		createPagesFromBlueprint(
			Confluence.getPermittedChildren(getBlueprintSpace()), 
			null, blueprintHomePage);
		createBlogpostsFromBlueprint();
		return getNewSpace();
	}

	public String getJsonDataString()
	{
		return jsonDataString;
	}

	public Space getNewSpace()
	{
		return newSpace;
	}

	public String getSpaceDescription()
	{
		return spaceDescription;
	}

	public String getSpaceKey()
	{
		return spaceKey;
	}

	public String getSpaceName()
	{
		return spaceName;
	}

	protected SpaceBlueprint getSpaceBlueprint()
	{
		if (spaceBlueprint == null)
		{
			// Looked up by name only on first use; the second constructor fills this field up
			// front.
			spaceBlueprint = BlueprintDefinitions.getSpaceBlueprint(getBlueprintName());
		}
		return spaceBlueprint;
	}

	protected Map<String, Object> getSubstitutionMap()
	{
		// Copies the values so the stored map is not changed; "SPACE KEY" overrides any value with
		// that name. For example, values {Team=Ops} with key OPS give {Team=Ops, SPACE KEY=OPS}.
		Map<String, Object> map = new HashMap<String, Object>(getValues());
		map.put("SPACE KEY", getSpaceKey());
		return map;
	}

	public String getBlueprintName()
	{
		return blueprintName;
	}

	public Space getBlueprintSpace()
	{
		if (blueprintSpace == null)
		{
			blueprintSpace = getSpaceBlueprint().getBlueprintSpace();
		}
		return blueprintSpace;
	}

	public Map<String, Object> getValues()
	{
		return values;
	}

	protected PageFromBlueprint pageFromBlueprint(AbstractPage blueprintPage)
	{
		// Page content is given getValues() directly rather than getSubstitutionMap().
		return PageFromBlueprint.get(
			blueprintPage, getValues());
	}

	public void setJsonDataString(String jsonDataString)
	{
		// The raw string is stored even when it cannot be parsed; in that case values is left
		// unchanged and only an error is logged.
		this.jsonDataString = jsonDataString;
		try
		{
			JSONArray json = new JSONArray(jsonDataString);
			setValues(json);
		}
		catch (JSONException ex)
		{
			BravelixLog.logError("Unable to read JSON string for page blueprint: "
				+ jsonDataString);
		}
	}

	public void setNewSpace(Space newSpace)
	{
		this.newSpace = newSpace;
	}

	public void setSpaceDescription(String spaceDescription)
	{
		this.spaceDescription = spaceDescription;
	}

	public void setSpaceKey(String spaceKey)
	{
		this.spaceKey = spaceKey;
	}

	public void setSpaceName(String spaceName)
	{
		this.spaceName = spaceName;
	}

	public void setValues(JSONArray json)
	{
		try
		{
			// A fresh map is assigned only after every element has been read, so a malformed
			// element leaves the previous values in place. Each element must be an object with
			// string "name" and "value"; a repeated name keeps the later value. For example,
			// [{"name":"Team","value":"Ops"}] gives {Team=Ops}.
			Map<String, Object> values = new HashMap<String, Object>();
			for (int i = 0; i < json.length(); i++)
			{
				JSONObject value = json.getJSONObject(i);
				values.put(value.getString("name"), value.getString("value"));
			}
			setValues(values);
		}
		catch (JSONException ex)
		{
			BravelixLog.logError(
				"Unable to parse values from Create Page From Blueprint form.", ex);
		}
	}

	public void setValues(Map<String, Object> values)
	{
		this.values = values;
	}
	
	protected void transferAttachments(AbstractPage fromPage, AbstractPage toPage)
		throws IOException
	{
		Confluence.copyAttachments(fromPage, toPage);
	}

	protected void transferLabels(AbstractPage fromPage, AbstractPage toPage) 
	{
		// The target's labels are synced to the source page's label string, with no substitution
		// applied.
		Confluence.syncLabels(toPage, Confluence.getLabelString(fromPage));
	}
	
	protected void transferPageMetadata(AbstractPage fromPage, AbstractPage toPage)
	{
		Confluence.copyPageMetadata(fromPage, toPage, BlueprintDefinitions.getPageMetadata());
	}
	
	protected void transferSpaceMetadata()
	{
		Confluence.copySpaceMetadata(getBlueprintSpace(), getNewSpace(), BlueprintDefinitions.getSpaceMetadata());
	}

	protected Page updateHomePageFromBlueprint(Page page, Page blueprintPage)
		throws Exception
	{
		PageFromBlueprint pageFromBlueprint = pageFromBlueprint(blueprintPage);
		// The title comes from the space blueprint's home page title template, not from the
		// blueprint home page's own title.
		String pageTitle = pageFromBlueprint.applyData(getSpaceBlueprint().getHomePageTitleBlueprint());
		String storageFormat = pageFromBlueprint.applyDataToBlueprint();
		// The page is saved with the version comment "Updated from space blueprint" and keeps the
		// blueprint page's position.
		Confluence.savePageTitleAndBody(page, pageTitle, storageFormat,
			"Updated from space blueprint", false, blueprintPage.getPosition());
		transferLabels(blueprintPage, page);
		transferAttachments(blueprintPage, page);
		transferPageMetadata(blueprintPage, page);
		return page;
	}
}
