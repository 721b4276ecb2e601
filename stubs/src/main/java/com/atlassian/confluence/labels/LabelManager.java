// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.labels;

import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;

import java.util.List;

public interface LabelManager {

	void addLabel(AbstractLabelableEntityObject labelable, Label label);

	void removeLabel(AbstractLabelableEntityObject labelable, Label label);

	void deleteLabel(Label label);

	/** The labelled content from offset on, at most maxResults of it (all when maxResults is -1). */
	PartialList<ContentEntityObject> getContentForLabel(int offset, int maxResults, Label label);

	Label getLabel(ParsedLabelName labelName);

	Label getLabel(String labelString);

	List<Space> getSpacesWithLabel(Label label);

	List<Space> getFavouriteSpaces(String username);

	List<Label> getTeamLabels();

	List<Label> getTeamLabelsForSpace(String spaceKey);
}
