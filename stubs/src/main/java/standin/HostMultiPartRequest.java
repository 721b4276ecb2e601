// Stand-in for Confluence: no part of the plug-in. A Struts 2 multipart request over files the
// host was given: what Struts hands an action after it has saved a form's uploaded files.
package standin;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.dispatcher.LocalizedMessage;
import org.apache.struts2.dispatcher.multipart.MultiPartRequest;
import org.apache.struts2.dispatcher.multipart.StrutsUploadedFile;
import org.apache.struts2.dispatcher.multipart.UploadedFile;

public class HostMultiPartRequest implements MultiPartRequest {

	/** One uploaded file: the saved (temporary) file and the name it had on the user's side. */
	private static class Upload {
		final File saved;
		final String originalName;
		final String contentType;

		Upload(File saved, String originalName) {
			this.saved = saved;
			this.originalName = originalName;
			String guessed = URLConnection.guessContentTypeFromName(originalName);
			if (guessed == null && originalName.toLowerCase().endsWith(".json")) {
				guessed = "application/json";
			}
			this.contentType = guessed == null ? "application/octet-stream" : guessed;
		}
	}

	private final Map<String, List<Upload>> files = new LinkedHashMap<>();
	private final Map<String, List<String>> parameters = new LinkedHashMap<>();

	/** Adds a file of the form field: saved is the temporary copy, originalName the user's name. */
	public void addFile(String field, File saved, String originalName) {
		files.computeIfAbsent(field, key -> new ArrayList<>()).add(new Upload(saved, originalName));
	}

	/** Adds a plain form field. */
	public void addParameter(String name, String value) {
		parameters.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
	}

	/** The files were saved before the request was made: nothing left to read. */
	@Override
	public void parse(HttpServletRequest request, String saveDir) {
	}

	@Override
	public Enumeration<String> getFileParameterNames() {
		return Collections.enumeration(new ArrayList<>(files.keySet()));
	}

	@Override
	public String[] getContentType(String fieldName) {
		List<Upload> uploads = files.get(fieldName);
		return uploads == null ? null : uploads.stream().map(upload -> upload.contentType).toArray(String[]::new);
	}

	@Override
	public UploadedFile[] getFile(String fieldName) {
		List<Upload> uploads = files.get(fieldName);
		if (uploads == null) {
			return null;
		}
		UploadedFile[] result = new UploadedFile[uploads.size()];
		for (int i = 0; i < result.length; i++) {
			Upload upload = uploads.get(i);
			result[i] = StrutsUploadedFile.Builder.create(upload.saved).withContentType(upload.contentType)
					.withOriginalName(upload.originalName).build();
		}
		return result;
	}

	@Override
	public String[] getFileNames(String fieldName) {
		List<Upload> uploads = files.get(fieldName);
		return uploads == null ? null : uploads.stream().map(upload -> upload.originalName).toArray(String[]::new);
	}

	@Override
	public String[] getFilesystemName(String fieldName) {
		List<Upload> uploads = files.get(fieldName);
		return uploads == null ? null : uploads.stream().map(upload -> upload.saved.getName()).toArray(String[]::new);
	}

	@Override
	public String getParameter(String name) {
		List<String> values = parameters.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(new ArrayList<>(parameters.keySet()));
	}

	@Override
	public String[] getParameterValues(String name) {
		List<String> values = parameters.get(name);
		return values == null ? null : values.toArray(new String[0]);
	}

	@Override
	public List<LocalizedMessage> getErrors() {
		return Collections.emptyList();
	}

	/** Deletes the saved files that the action left where they were. */
	@Override
	public void cleanUp() {
		for (List<Upload> uploads : files.values()) {
			for (Upload upload : uploads) {
				upload.saved.delete();
			}
		}
	}
}
