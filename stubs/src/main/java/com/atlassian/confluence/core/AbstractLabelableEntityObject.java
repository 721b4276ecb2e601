// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.core;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLabelableEntityObject extends ConfluenceEntityObject implements Labelable {

	private List<Label> labels = new ArrayList<>();

	/** The labels of the entity; the list is the entity's own (label managers change it). */
	public List<Label> getLabels() {
		return labels;
	}

	public int getLabelCount() {
		return labels.size();
	}

	/** The labels that the user may see: all but the personal labels of other users. */
	public List<Label> getVisibleLabels(User user) {
		List<Label> visible = new ArrayList<>();
		for (Label label : labels) {
			if (isVisibleTo(label, user)) {
				visible.add(label);
			}
		}
		return visible;
	}

	public boolean isFavourite(User user) {
		if (user == null) {
			return false;
		}
		for (Label label : labels) {
			if (Namespace.PERSONAL.equals(label.getNamespace()) && "favourite".equals(label.getName())
					&& isVisibleTo(label, user)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isVisibleTo(Label label, User user) {
		if (!Namespace.PERSONAL.equals(label.getNamespace())) {
			return true;
		}
		return user != null && label.getOwner() != null && user.getName().equals(label.getOwner().getName());
	}

	@Override
	public Object clone() {
		AbstractLabelableEntityObject copy = (AbstractLabelableEntityObject) super.clone();
		copy.labels = new ArrayList<>(labels);
		return copy;
	}
}
