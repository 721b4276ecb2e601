// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.api.model.content;

public class Version {
	private final int number;

	public Version(int number) {
		this.number = number;
	}

	/** A builder of the version that follows this one. */
	public VersionBuilder nextBuilder() {
		return new VersionBuilder(number + 1);
	}

	public static class VersionBuilder {
		private final int number;

		private VersionBuilder(int number) {
			this.number = number;
		}

		public Version build() {
			return new Version(number);
		}
	}
}
