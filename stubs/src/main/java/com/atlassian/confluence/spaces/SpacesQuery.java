// Stand-in for Confluence: no part of the plug-in.
// The criteria of a space search: kind of space, labels, the user who must see them, creation date.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.labels.Label;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SpacesQuery {

	private final SpaceType spaceType;
	private final List<Label> labels;
	private final User user;
	private final Date createdAfter;

	private SpacesQuery(Builder builder) {
		this.spaceType = builder.spaceType;
		this.labels = builder.labels;
		this.user = builder.user;
		this.createdAfter = builder.createdAfter;
	}

	public static Builder newQuery() {
		return new Builder();
	}

	/** The kind of space, or null for any kind. */
	public SpaceType getSpaceType() {
		return spaceType;
	}

	/** Labels that a space must have, empty for any. */
	public List<Label> getLabels() {
		return labels;
	}

	/** The user who must be allowed to see the spaces, or null for no check. */
	public User getUser() {
		return user;
	}

	public Date getCreatedAfter() {
		return createdAfter;
	}

	public static class Builder {

		private SpaceType spaceType;
		private List<Label> labels = new ArrayList<>();
		private User user;
		private Date createdAfter;

		public Builder withSpaceType(SpaceType spaceType) {
			this.spaceType = spaceType;
			return this;
		}

		public Builder withLabels(List<Label> labels) {
			this.labels = new ArrayList<>(labels);
			return this;
		}

		public Builder forUser(User user) {
			this.user = user;
			return this;
		}

		public Builder createdAfter(Date date) {
			this.createdAfter = date;
			return this;
		}

		public SpacesQuery build() {
			return new SpacesQuery(this);
		}
	}
}
