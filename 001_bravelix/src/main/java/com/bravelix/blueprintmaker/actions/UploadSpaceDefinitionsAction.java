package com.bravelix.blueprintmaker.actions;

import com.bravelix.blueprintmaker.model.SpaceDefinitionSettings;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixString;
import com.opensymphony.webwork.dispatcher.multipart.MultiPartRequestWrapper;
import com.opensymphony.webwork.interceptor.ServletRequestAware;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class UploadSpaceDefinitionsAction
		extends BlueprintMakerActionSupport
		implements ServletRequestAware {

	protected HttpServletRequest servletRequest;

	@Override
	public String execute() throws Exception {
		Iterator<String> iter = Collections.list(
				getMultiPartRequest().getFileParameterNames()).iterator();
		while (iter.hasNext()) {
			String formDataName=iter.next();
			File[] pluginFiles=getMultiPartRequest().getFiles(formDataName);
			for (int i=0; i<pluginFiles.length; i++) {
				if (pluginFiles[i]!=null) {
					File pluginFile=pluginFiles[i];
					String fileName=getMultiPartRequest().getFileNames(formDataName)[i];
					BravelixLog.log("Uploading: "+pluginFile.getAbsolutePath());
					try {
						SpaceDefinitionSettings.uploadSettings(pluginFile);
						setResult(fileName);
					} catch (Exception e) {
						BravelixLog.logDebug("Unable to read settings in "+fileName, e);
						addActionError(BravelixString.isSet(e.getMessage())
								? e.getMessage() : "Unable to read "+fileName);
						return "error";
					}
				}
			}
		}
		return "success";
	}

	@Override
	public MultiPartRequestWrapper getMultiPartRequest() {
		return (MultiPartRequestWrapper) getServletRequest();
	}


	@Override
	public HttpServletRequest getServletRequest() {
		return servletRequest;
	}

	@Override
	public void setServletRequest(HttpServletRequest servletRequest) {
		this.servletRequest = servletRequest;
	}

	@Override
	public void validate() {
		super.validate();

		if (!Confluence.isConfluenceAdministrator()) {
			addActionError(getText("com.bravelix.blueprintmaker.insufficient.permissions"));
		}
	}

}
