// Stand-in for Confluence: no part of the plug-in. Confluence's spaces, kept in memory. A new
// space gets a description, a home page, and all space permissions for its creator; a space
// that is not private also lets the confluence-users group view and edit it.
package standin;

import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.ListBuilder;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MemorySpaces implements SpaceManager {

	public static final String USERS_GROUP = "confluence-users";
	protected static final List<String> USERS_GROUP_PERMISSIONS = Arrays.asList(
			SpacePermission.VIEWSPACE_PERMISSION, "EDITSPACE", "COMMENT", "CREATEATTACHMENT", SpacePermission.EDITBLOG_PERMISSION);

	private final Map<String, Space> spaces = new LinkedHashMap<>();

	@Override
	public Space createSpace(String key, String name, String description, User creator) {
		Space space = create(key, name, description, creator);
		for (String type : USERS_GROUP_PERMISSIONS) {
			permissions().savePermission(SpacePermission.createGroupSpacePermission(type, space, USERS_GROUP));
		}
		return space;
	}

	@Override
	public Space createPrivateSpace(String key, String name, String description, User creator) {
		return create(key, name, description, creator);
	}

	protected Space create(String key, String name, String description, User creator) {
		Space space = new Space(key);
		space.setId(HostComponents.nextId());
		space.setName(name);
		space.setCreationDate(new Date());
		space.setCreator((ConfluenceUser) creator);
		synchronized (this) {
			spaces.put(key, space);
		}
		ensureSpaceDescriptionExists(space);
		space.getDescription().setBodyAsString(description == null ? "" : description);
		for (String type : creator == null ? List.<String>of() : SpacePermission.GENERIC_SPACE_PERMISSIONS) {
			permissions().savePermission(SpacePermission.createUserSpacePermission(type, space, (ConfluenceUser) creator));
		}
		Page home = new Page();
		home.setSpace(space);
		home.setTitle(((I18NBeanFactory) ContainerManager.getComponent("i18NBeanFactory"))
				.getI18NBean(Locale.getDefault()).getText("default.space.homepage.title", new Object[] { name }));
		home.setCreator((ConfluenceUser) creator);
		home.setLastModifier((ConfluenceUser) creator);
		space.setHomePage(home);
		((PageManager) ContainerManager.getComponent("pageManager")).saveContentEntity(home,
				new DefaultSaveContext(true, true, false));
		return space;
	}

	@Override
	public void ensureSpaceDescriptionExists(Space space) {
		if (space.getDescription() == null) {
			SpaceDescription description = new SpaceDescription();
			description.setId(HostComponents.nextId());
			description.setSpace(space);
			description.setCreationDate(new Date());
			space.setDescription(description);
		}
	}

	@Override
	public long findPageTotal(Space space) {
		return ((PageManager) ContainerManager.getComponent("pageManager")).getPages(space, true).size();
	}

	@Override
	public synchronized List<Space> getAllSpaces() {
		return new ArrayList<>(spaces.values());
	}

	@Override
	public synchronized List<Space> getAllSpaces(SpacesQuery query) {
		List<Space> found = new ArrayList<>();
		for (Space space : spaces.values()) {
			// Only the space type, creation date, labels and viewing user of the query filter
			// spaces in this stub; its other criteria, such as space keys, are ignored.
			if ((query.getSpaceType() == null || query.getSpaceType() == space.getSpaceType())
					&& (query.getCreatedAfter() == null || space.getCreationDate().after(query.getCreatedAfter()))
					&& hasLabels(space, query.getLabels())
					&& (query.getUser() == null || permissions().hasPermission(SpacePermission.VIEWSPACE_PERMISSION, space, query.getUser()))) {
				found.add(space);
			}
		}
		return found;
	}

	@Override
	public ListBuilder<Space> getSpaces(SpacesQuery query) {
		List<Space> found = getAllSpaces(query);
		return new ListBuilder<Space>() {
			@Override
			public List<Space> getPage(int offset, int maxResults) {
				return new ArrayList<>(found.subList(Math.min(offset, found.size()), Math.min(offset + maxResults, found.size())));
			}

			@Override
			public int getAvailableSize() {
				return found.size();
			}
		};
	}

	@Override
	public synchronized Space getSpace(String key) {
		return key == null ? null : spaces.get(key);
	}

	@Override
	public synchronized Space getSpace(long id) {
		for (Space space : spaces.values()) {
			if (space.getId() == id) {
				return space;
			}
		}
		return null;
	}

	protected static boolean hasLabels(Space space, List<Label> labels) {
		return labels.isEmpty() || (space.getDescription() != null && space.getDescription().getLabels().containsAll(labels));
	}

	protected static SpacePermissionManager permissions() {
		return (SpacePermissionManager) ContainerManager.getComponent("spacePermissionManager");
	}
}
