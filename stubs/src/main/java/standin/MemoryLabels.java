// Stand-in for Confluence: no part of the plug-in. Confluence's labels, kept on the labelled
// objects. Space labels are the team labels (space categories) of the space's description.
package standin;

import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.LabelParser;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.labels.ParsedLabelName;
import com.atlassian.confluence.labels.PartialList;
import com.atlassian.confluence.labels.SpaceLabelManager;
import com.atlassian.confluence.labels.persistence.dao.LabelDao;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.spring.container.ContainerManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MemoryLabels implements LabelManager, SpaceLabelManager, LabelDao {

	private final Set<AbstractLabelableEntityObject> labelled = new LinkedHashSet<>();

	@Override
	public synchronized void addLabel(AbstractLabelableEntityObject labelable, Label label) {
		if (!labelable.getLabels().contains(label)) {
			labelable.getLabels().add(label);
		}
		// Only objects labelled through this method join the set, so a label put straight onto an
		// object's list is never seen by deleteLabel, getContentForLabel, getTeamLabels or
		// getLabel, whereas Confluence finds labelled content by querying its database.
		labelled.add(labelable);
	}

	@Override
	public synchronized void removeLabel(AbstractLabelableEntityObject labelable, Label label) {
		labelable.getLabels().remove(label);
	}

	@Override
	public synchronized void deleteLabel(Label label) {
		for (AbstractLabelableEntityObject labelable : labelled) {
			labelable.getLabels().remove(label);
		}
	}

	@Override
	public synchronized PartialList<ContentEntityObject> getContentForLabel(int offset, int maxResults, Label label) {
		List<ContentEntityObject> found = new ArrayList<>();
		for (AbstractLabelableEntityObject labelable : labelled) {
			if (labelable instanceof ContentEntityObject && !((ContentEntityObject) labelable).isDeleted()
					&& labelable.getLabels().contains(label)) {
				found.add((ContentEntityObject) labelable);
			}
		}
		int end = maxResults == -1 ? found.size() : Math.min(found.size(), offset + maxResults);
		return new PartialList<>(new ArrayList<>(found.subList(Math.min(offset, found.size()), end)));
	}

	@Override
	public Label getLabel(ParsedLabelName labelName) {
		// The owner of the parsed name is not used, and find compares only namespace and name, so
		// a personal label of any owner can match, whereas Confluence keeps personal labels apart
		// by owner.
		return labelName == null ? null : find(new Label(labelName.getName(), labelName.getNamespace(), null));
	}

	@Override
	public Label getLabel(String labelString) {
		return getLabel(LabelParser.parse(labelString));
	}

	@Override
	public synchronized List<Space> getSpacesWithLabel(Label label) {
		List<Space> found = new ArrayList<>();
		for (Space space : spaces().getAllSpaces()) {
			if (space.getDescription() != null && space.getDescription().getLabels().contains(label)) {
				found.add(space);
			}
		}
		return found;
	}

	@Override
	public synchronized List<Space> getFavouriteSpaces(String username) {
		List<Space> found = new ArrayList<>();
		for (Space space : spaces().getAllSpaces()) {
			for (Label label : space.getDescription() == null ? List.<Label>of() : space.getDescription().getLabels()) {
				if (label.getNamespace() == Namespace.PERSONAL && "favourite".equals(label.getName())
						&& label.getOwner() != null && label.getOwner().getName().equals(username)) {
					found.add(space);
				}
			}
		}
		return found;
	}

	@Override
	public synchronized List<Label> getTeamLabels() {
		Set<Label> team = new LinkedHashSet<>();
		for (AbstractLabelableEntityObject labelable : labelled) {
			for (Label label : labelable.getLabels()) {
				if (label.getNamespace() == Namespace.TEAM) {
					team.add(label);
				}
			}
		}
		return new ArrayList<>(team);
	}

	@Override
	public synchronized List<Label> getTeamLabelsForSpace(String spaceKey) {
		List<Label> team = new ArrayList<>();
		Space space = spaces().getSpace(spaceKey);
		if (space != null && space.getDescription() != null) {
			for (Label label : space.getDescription().getLabels()) {
				if (label.getNamespace() == Namespace.TEAM) {
					team.add(label);
				}
			}
		}
		return team;
	}

	/** Adds the label, as a team label unless it names another namespace, to the space. */
	@Override
	public Label addLabel(Space space, String labelName) {
		ParsedLabelName parsed = LabelParser.parse(labelName);
		if (parsed == null) {
			return null;
		}
		spaces().ensureSpaceDescriptionExists(space);
		Label label = new Label(parsed.getName(),
				parsed.getNamespace() == Namespace.GLOBAL ? Namespace.TEAM : parsed.getNamespace(), null);
		addLabel(space.getDescription(), label);
		return label;
	}

	protected synchronized Label find(Label wanted) {
		for (AbstractLabelableEntityObject labelable : labelled) {
			for (Label label : labelable.getLabels()) {
				if (label.getNamespace() == wanted.getNamespace() && label.getName().equals(wanted.getName())) {
					return label;
				}
			}
		}
		return null;
	}

	protected static SpaceManager spaces() {
		return (SpaceManager) ContainerManager.getComponent("spaceManager");
	}
}
