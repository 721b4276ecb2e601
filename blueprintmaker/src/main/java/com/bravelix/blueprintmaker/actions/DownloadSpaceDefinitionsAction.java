/*
 * Copies the saved space definitions into a JSON file in the Confluence temp directory and
 * publishes a download link for it. execute reads, writes, stores the link, then permits download;
 * validate adds an action error for users who are not Confluence administrators.
 */
package com.bravelix.blueprintmaker.actions;

import com.bravelix.blueprintmaker.model.SpaceDefinitionSettings;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixFile;

import java.io.File;

public class DownloadSpaceDefinitionsAction extends BlueprintMakerActionSupport {
	protected String downloadPath;

	@Override
	public String execute() throws Exception {
		File dataFile = BravelixFile.getConfluenceTempDirectoryPath("space-definitions.json");
		String settings = BravelixFile.readFile(SpaceDefinitionSettings.getSpaceDefinitionsFile());
		BravelixFile.write(settings, dataFile);
		// The appended query names the JSON content type for the link.
		setDownloadPath(BravelixFile.prepareDownloadPath(dataFile.getPath()) + "?contentType=application/json");
		BravelixFile.allowUserToDownload(dataFile);
		return SUCCESS;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	@Override
	public void validate() {
		super.validate();
		// The error message is the localized text for that resource key.
		if (!Confluence.isConfluenceAdministrator()) {
			addActionError(getText("com.bravelix.blueprintmaker.insufficient.permissions"));
		}
	}
}
