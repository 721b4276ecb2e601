/*
 * Handles an administrator's multipart upload of space definition settings. Every uploaded file
 * under every form field is passed to SpaceDefinitionSettings.uploadSettings, and the first
 * failure stops the whole upload.
 */
package com.bravelix.blueprintmaker.actions;

import com.bravelix.blueprintmaker.model.SpaceDefinitionSettings;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixString;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;

import org.apache.struts2.dispatcher.multipart.UploadedFile;

public class UploadSpaceDefinitionsAction
		extends BlueprintMakerActionSupport {

	@Override
	public String execute() throws Exception {
		Iterator<String> iter = Collections.list(
				getMultiPartRequest().getFileParameterNames()).iterator();
		while (iter.hasNext()) {
			String formDataName=iter.next();
			UploadedFile[] uploadedFiles=getMultiPartRequest().getFiles(formDataName);
			for (int i=0; i<uploadedFiles.length; i++) {
				if (uploadedFiles[i]!=null) {
					UploadedFile uploadedFile=uploadedFiles[i];
					// The name is read at the same index i as the file, so the names array for a
					// field is expected to line up with its files array.
					String fileName=getMultiPartRequest().getFileNames(formDataName)[i];
					BravelixLog.log("Uploading: "+uploadedFile.getAbsolutePath());
					try {
						SpaceDefinitionSettings.uploadSettings(uploadedFile.isFile() ? (File) uploadedFile.getContent() : null);
						// This is overwritten for each file, so after a successful run it holds
						// the last file's name.
						setResult(fileName);
					} catch (Exception e) {
						BravelixLog.logDebug("Unable to read settings in "+fileName, e);
						// When the exception has no message set, a generic message naming the file
						// is shown instead.
						addActionError(BravelixString.isSet(e.getMessage())
								? e.getMessage() : "Unable to read "+fileName);
						// Files earlier in the loop have already been passed to uploadSettings
						// before this return.
						return "error";
					}
				}
			}
		}
		return "success";
	}

	@Override
	public void validate() {
		super.validate();

		// Only an action error is recorded here; rejecting the request is left to the framework's
		// validation handling.
		if (!Confluence.isConfluenceAdministrator()) {
			addActionError(getText("com.bravelix.blueprintmaker.insufficient.permissions"));
		}
	}

}
