/*
 * Lets a Confluence administrator download the stored blueprint definitions as JSON. execute
 * copies the definitions file into a temporary file, builds a download path for it and grants the
 * user access to that file. validate runs before it and adds a permission error for anyone who is
 * not an administrator.
 */
package com.bravelix.blueprintmaker.actions;

import com.atlassian.struts.httpmethod.HttpMethod;
import com.atlassian.struts.httpmethod.PermittedMethods;
import com.bravelix.blueprintmaker.model.BlueprintDefinitions;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixFile;

import java.io.File;

public class DownloadBlueprintDefinitionsAction extends
		BlueprintMakerActionSupport {
	
	protected String downloadPath;

	@Override
	@PermittedMethods( { HttpMethod.GET })
	public String execute() throws Exception {
		File dataFile = BravelixFile
				.getConfluenceTempDirectoryPath("blueprint-definitions.json");
		String settings = BravelixFile
				.readFile(BlueprintDefinitions.getBlueprintDefinitionsFile());
		// Every call writes to the same fixed temporary file name, replacing its earlier content.
		BravelixFile.write(settings, dataFile);
		// The contentType query parameter asks for the download to be served as application/json.
		setDownloadPath(BravelixFile.prepareDownloadPath(dataFile.getPath()) + "?contentType=application/json");
		BravelixFile.allowUserToDownload(dataFile);
		return "success";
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
		if (!Confluence.isConfluenceAdministrator()) {
			addActionError(getText("com.bravelix.blueprintmaker.insufficient.permissions"));
		}
	}
}
