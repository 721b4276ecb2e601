/*
 * Space blueprint for copying an existing space: it passes the source space key and the new
 * space's key, name and description to SpaceBlueprint, with no fields or categories. Its
 * permissions are rebuilt from the source space's explicit grants, and isCopySpace recognises it
 * by a reserved name compared without regard to case.
 */
package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.user.Group;
import com.atlassian.user.User;
import com.bravelix.core.confluence.Confluence;

import java.util.ArrayList;
import java.util.List;

public class CopySpaceBlueprint extends SpaceBlueprint
{
	public static final String COPY_SPACE_BLUEPRINT_NAME = "@copy-space";

	public CopySpaceBlueprint(String fromSpaceKey, String spaceName, String spaceKey,
		String spaceDescription) {

		super(COPY_SPACE_BLUEPRINT_NAME,
			null,
			new ArrayList<String>(),
			fromSpaceKey,
			spaceKey,
			spaceName,
			spaceDescription,
			new ArrayList<BlueprintField>(),
			getAccessList(fromSpaceKey));

	}

	static public boolean isCopySpace(String blueprintName) {
		return COPY_SPACE_BLUEPRINT_NAME.equalsIgnoreCase(blueprintName);
	}

	/**
	 * Gathers explicit space permissions for every group and user returned for the source space,
	 * plus anonymous ones only when some exist, and wraps them in one Access named after this
	 * blueprint. ContentMaker.createSpace later grants each entry on the new space according to
	 * its type.
	 */
	static public List<Access> getAccessList(String fromSpaceKey) {

		Space fromSpace = Confluence.getSpace(fromSpaceKey);
		List<AccessPermission> accessPermissions = new ArrayList<AccessPermission>();

		for (Group group : Confluence.getGroupsWithSpacePermissions(fromSpaceKey)) {
			AccessPermission accessPermission = new AccessPermission(
				"group", group.getName(),
				Confluence.getExplicitSpacePermissionsForGroup(fromSpace, group));
			accessPermissions.add(accessPermission);
		}

		for (User user : Confluence.getUsersWithSpacePermissions(fromSpaceKey)) {
			AccessPermission accessPermission = new AccessPermission("user",
				user.getName(), Confluence.getExplicitSpacePermissionsForUser(fromSpace, Confluence.getConfluenceUser(user.getName())));
			accessPermissions.add(accessPermission);
		}

		List<String> anonymousPermissions = Confluence.getExplicitSpacePermissionsForAnonymousUsers(fromSpace);
		if (! anonymousPermissions.isEmpty()) {
			AccessPermission accessPermission = new AccessPermission(
				"anonymous", null, anonymousPermissions);
			accessPermissions.add(accessPermission);
		}

		Access access = new Access(COPY_SPACE_BLUEPRINT_NAME, accessPermissions);
		List<Access> accesses = new ArrayList<Access>();
		accesses.add(access);
		return accesses;

	}

	/**
	 * The home-page title comes from Confluence's default home-page text filled with the new space
	 * name, not from the source space.
	 */
	@Override
	public String getHomePageTitleBlueprint() {
		return Confluence.getText("default.space.homepage.title", new Object[] { getSpaceName() });
	}

}
