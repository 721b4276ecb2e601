// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.util;

import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.LabelParser;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LabelUtil {

	static final int MAX_LABEL_LENGTH = 255;

	/** The names of the labels of the object that the user may see, separated by spaces. */
	public static String convertToDelimitedString(AbstractLabelableEntityObject labelable, User user) {
		if (labelable == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (Label label : labelable.getVisibleLabels(user)) {
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(label.getName());
		}
		return builder.toString();
	}

	public static boolean isValidLabelLength(String labelName) {
		return labelName != null && labelName.length() <= MAX_LABEL_LENGTH;
	}

	public static boolean isValidLabelName(String labelName) {
		return labelName != null && !labelName.trim().isEmpty() && LabelParser.parse(labelName) != null;
	}

	/** Whether every name in the space- or comma-separated string is a valid label name. */
	public static boolean isValidLabelNames(String labelNames) {
		for (String name : split(labelNames)) {
			if (!isValidLabelName(name) || !isValidLabelLength(name)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gives the object exactly the labels named in the space- or comma-separated string:
	 * adds the missing ones and removes the others, through the label manager.
	 */
	public static void syncState(String labelNames, LabelManager labelManager, User user,
			AbstractLabelableEntityObject labelable) {
		Set<String> wanted = new LinkedHashSet<>(split(labelNames));
		Set<String> present = new LinkedHashSet<>();
		for (Label label : labelable.getVisibleLabels(user)) {
			if (wanted.contains(label.getName())) {
				present.add(label.getName());
			} else {
				labelManager.removeLabel(labelable, label);
			}
		}
		for (String name : wanted) {
			if (!present.contains(name) && isValidLabelName(name) && isValidLabelLength(name)) {
				labelManager.addLabel(labelable, new Label(name));
			}
		}
	}

	private static List<String> split(String labelNames) {
		List<String> names = new ArrayList<>();
		if (labelNames != null) {
			for (String name : labelNames.trim().split("[\\s,]+")) {
				if (!name.isEmpty()) {
					names.add(name);
				}
			}
		}
		return names;
	}
}
