// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.core.ListBuilder;
import com.atlassian.user.User;

import java.util.List;

public interface SpaceManager {

	Space createSpace(String key, String name, String description, User creator);

	Space createPrivateSpace(String key, String name, String description, User creator);

	void ensureSpaceDescriptionExists(Space space);

	long findPageTotal(Space space);

	List<Space> getAllSpaces();

	List<Space> getAllSpaces(SpacesQuery query);

	ListBuilder<Space> getSpaces(SpacesQuery query);

	Space getSpace(String key);

	Space getSpace(long id);
}
