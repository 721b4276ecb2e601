// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.templates.PageTemplate;
import com.atlassian.confluence.security.SpacePermission;

import java.util.ArrayList;
import java.util.List;

public class Space extends ConfluenceEntityObject {

	private String key;
	private String name;
	/**
	 * This stub has no setter for the type, so every space reports GLOBAL, even one keyed "~user";
	 * Confluence's Space can be given the personal type.
	 */
	private SpaceType spaceType = SpaceType.GLOBAL;
	private SpaceDescription description;
	private Page homePage;
	private List<SpacePermission> permissions = new ArrayList<>();
	private List<PageTemplate> pageTemplates = new ArrayList<>();

	public Space() {
	}

	public Space(String key) {
		this.key = key;
	}

	/** A space key is letters and digits, or "~" and a user name for a personal space. */
	public static boolean isValidSpaceKey(String key) {
		if (key == null || key.isEmpty()) {
			return false;
		}
		if (key.startsWith("~")) {
			return key.length() > 1;
		}
		return key.matches("[A-Za-z0-9]+");
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayTitle() {
		return name;
	}

	public SpaceType getSpaceType() {
		return spaceType;
	}

	public SpaceDescription getDescription() {
		return description;
	}

	public void setDescription(SpaceDescription description) {
		this.description = description;
		if (description != null) {
			description.setSpace(this);
		}
	}

	public Page getHomePage() {
		return homePage;
	}

	public void setHomePage(Page homePage) {
		this.homePage = homePage;
	}

	/** The space's permissions; the list is the space's own. */
	public List<SpacePermission> getPermissions() {
		return permissions;
	}

	public void addPermission(SpacePermission permission) {
		if (!permissions.contains(permission)) {
			permissions.add(permission);
		}
	}

	public void removePermission(SpacePermission permission) {
		permissions.remove(permission);
	}

	/** The space's page templates; the list is the space's own. */
	public List<PageTemplate> getPageTemplates() {
		return pageTemplates;
	}

	public void addPageTemplate(PageTemplate template) {
		template.setSpace(this);
		pageTemplates.add(template);
	}

	public String getUrlPath() {
		return "/display/" + key;
	}

	@Override
	public String toString() {
		return "space " + key;
	}
}
