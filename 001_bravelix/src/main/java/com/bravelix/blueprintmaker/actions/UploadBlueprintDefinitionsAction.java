package com.bravelix.blueprintmaker.actions;

import com.bravelix.blueprintmaker.model.BlueprintDefinitions;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixString;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;

public class UploadBlueprintDefinitionsAction extends BlueprintMakerActionSupport {
	@Override
	public String execute() throws Exception {
		for (Iterator iterator = Collections.list(getMultiPartRequest().getFileParameterNames()).iterator(); iterator.hasNext();) {
			String parameterName = (String) iterator.next();
			File[] files = getMultiPartRequest().getFiles(parameterName);
			for (int i = 0; i < files.length; i++) {
				if (files[i] != null) {
					File pluginFile = files[i];
					String filename = getMultiPartRequest().getFileNames(parameterName)[i];
					BravelixLog.log("Uploading: " + pluginFile.getAbsolutePath());
					try {
						BlueprintDefinitions.uploadSettings(pluginFile);
						setResult(filename);
					} catch (Exception ex) {
						BravelixLog.logDebug("Unable to read settings in " + filename, ex);
						addActionError(BravelixString.isSet(ex.getMessage()) ? ex.getMessage() : "Unable to read " + filename);
						return ERROR;
					}
				}
			}
		}
		return SUCCESS;
	}

	@Override
	public void validate() {
		super.validate();
		if (!Confluence.isConfluenceAdministrator()) {
			addActionError(getText("com.bravelix.blueprintmaker.insufficient.permissions"));
		}
	}
}
