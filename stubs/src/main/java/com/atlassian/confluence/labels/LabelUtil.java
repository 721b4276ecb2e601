// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.labels;

import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.List;

public class LabelUtil {

	private static final int MAX_LABEL_LENGTH = 255;

	/** The labels the user sees on the entity, written out and separated by spaces. */
	public static String convertToDelimitedString(AbstractLabelableEntityObject labelable, User user) {
		if (labelable == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (Label label : labelable.getVisibleLabels(user)) {
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(label.getRealTitle());
		}
		return text.toString();
	}

	public static boolean isValidLabelName(String name) {
		return LabelParser.parse(name) != null;
	}

	public static boolean isValidLabelLength(String name) {
		return name != null && name.trim().length() <= MAX_LABEL_LENGTH;
	}

	/** True when every label in the text (separated by spaces or commas) is valid. */
	public static boolean isValidLabelNames(String labelString) {
		for (String name : split(labelString)) {
			if (!isValidLabelName(name) || !isValidLabelLength(name)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Makes the labels the user sees on the entity those of the text (separated by spaces or
	 * commas): adds the missing ones and removes the others through the label manager.
	 */
	public static void syncState(String labelString, LabelManager labelManager, User user,
			AbstractLabelableEntityObject labelable) {
		List<Label> wanted = new ArrayList<>();
		for (String name : split(labelString)) {
			ParsedLabelName parsed = LabelParser.parse(name);
			if (parsed != null) {
				Namespace namespace = parsed.getNamespace();
				wanted.add(new Label(parsed.getName(), namespace, namespace == Namespace.PERSONAL ? user : null));
			}
		}
		List<Label> present = labelable.getVisibleLabels(user);
		for (Label label : present) {
			if (!wanted.contains(label)) {
				labelManager.removeLabel(labelable, label);
			}
		}
		for (Label label : wanted) {
			if (!present.contains(label)) {
				labelManager.addLabel(labelable, label);
			}
		}
	}

	private static List<String> split(String labelString) {
		List<String> names = new ArrayList<>();
		if (labelString != null) {
			for (String name : labelString.split("[\\s,]+")) {
				if (!name.isEmpty()) {
					names.add(name);
				}
			}
		}
		return names;
	}
}
