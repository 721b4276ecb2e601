// Stand-in for Confluence: no part of the plug-in.
// An uploaded file that is to become an attachment: its name, media type and the file holding it.
package com.atlassian.confluence.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AttachmentResource {

	private final String filename;
	private final String contentType;
	private final File file;

	public AttachmentResource(String filename, String contentType, File file) {
		this.filename = filename;
		this.contentType = contentType;
		this.file = file;
	}

	public String getFilename() {
		return filename;
	}

	public String getContentType() {
		return contentType;
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}
}
