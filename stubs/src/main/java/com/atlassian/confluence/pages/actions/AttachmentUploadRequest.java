// Stand-in for Confluence: no part of the plug-in.
// The files of a multipart request, as attachment resources.
package com.atlassian.confluence.pages.actions;

import com.atlassian.confluence.core.AttachmentResource;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;
import org.apache.struts2.dispatcher.multipart.UploadedFile;

public class AttachmentUploadRequest {

	private final MultiPartRequestWrapper request;

	public AttachmentUploadRequest(MultiPartRequestWrapper request) {
		this.request = request;
	}

	/** One resource for each uploaded file, named as the user's file was named. */
	public List<AttachmentResource> getResources() {
		List<AttachmentResource> resources = new ArrayList<>();
		Enumeration<String> names = request.getFileParameterNames();
		while (names != null && names.hasMoreElements()) {
			String name = names.nextElement();
			UploadedFile[] files = request.getFiles(name);
			String[] fileNames = request.getFileNames(name);
			String[] contentTypes = request.getContentTypes(name);
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i] == null || !files[i].isFile()) {
					continue;
				}
				String fileName = fileNames != null && i < fileNames.length ? fileNames[i] : files[i].getName();
				String contentType = contentTypes != null && i < contentTypes.length ? contentTypes[i]
						: files[i].getContentType();
				resources.add(new AttachmentResource(fileName, contentType, new File(files[i].getAbsolutePath())));
			}
		}
		return resources;
	}
}
