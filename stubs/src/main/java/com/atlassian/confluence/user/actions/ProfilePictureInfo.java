// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.user.actions;

public class ProfilePictureInfo {

	private final String downloadPath;

	public ProfilePictureInfo(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	/** The picture's address below the context path. */
	public String getUriReference() {
		return downloadPath;
	}
}
