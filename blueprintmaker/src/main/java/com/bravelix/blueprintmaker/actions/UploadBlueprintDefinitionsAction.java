/*
 * Imports blueprint definitions from files posted in a multipart request, for administrators only.
 * Each file under each file parameter is passed to BlueprintDefinitions.uploadSettings in turn,
 * and the result is set to the name of the last file read. Processing stops at the first failing
 * file, whose message becomes the action error; earlier files have already been passed to
 * uploadSettings by then.
 */
package com.bravelix.blueprintmaker.actions;

import com.atlassian.struts.httpmethod.HttpMethod;
import com.atlassian.struts.httpmethod.PermittedMethods;
import com.bravelix.blueprintmaker.model.BlueprintDefinitions;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixString;

import java.io.File;
import java.util.Collections;

import org.apache.struts2.dispatcher.multipart.UploadedFile;

/**
 * Uploads the blueprint definitions.
 */
public class UploadBlueprintDefinitionsAction extends BlueprintMakerActionSupport
{
	@Override
	@PermittedMethods( { HttpMethod.POST })
	public String execute() throws Exception
	{
		for (String parameterName : Collections.list(getMultiPartRequest().getFileParameterNames()))
		{
			UploadedFile[] files = getMultiPartRequest().getFiles(parameterName);

			for (int i = 0; i < files.length; i++)
			{
				if (files[i] != null)
				{
					UploadedFile uploadedFile = files[i];
					// The filename comes from the parallel name array at the same index as the
					// uploaded file.
					String filename = getMultiPartRequest().getFileNames(parameterName)[i];

					BravelixLog.log("Uploading: " + uploadedFile.getAbsolutePath());

					try
					{
						// An upload that is not a plain file is passed on as null.
						BlueprintDefinitions.uploadSettings(uploadedFile.isFile()  ? (File) uploadedFile.getContent() : null);
						setResult(filename);
					}
					catch (Exception ex)
					{
						BravelixLog.logDebug("Unable to read settings in " + filename, ex);
						addActionError(
							BravelixString.isSet(ex.getMessage())
								? ex.getMessage()
								: "Unable to read " + filename);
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
		if (! Confluence.isConfluenceAdministrator())
		{
			addActionError(getText("com.bravelix.blueprintmaker.insufficient.permissions"));
		}
	}
}
