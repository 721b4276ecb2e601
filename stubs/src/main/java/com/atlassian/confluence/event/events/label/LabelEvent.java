// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.event.events.label;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.event.Event;

public class LabelEvent extends Event {
	private final Label label;
	private final Labelable labelled;

	public LabelEvent(Object source, Label label, Labelable labelled) {
		super(source);
		this.label = label;
		this.labelled = labelled;
	}

	public Label getLabel() {
		return label;
	}

	public Labelable getLabelled() {
		return labelled;
	}
}
