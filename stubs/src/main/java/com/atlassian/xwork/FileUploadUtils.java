// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.xwork;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.struts2.dispatcher.multipart.MultiPartRequestWrapper;

public class FileUploadUtils {
	/** The multipart wrapper around the request, looked for along its wrappers; null when there is none. */
	public static MultiPartRequestWrapper unwrapMultiPartRequest(HttpServletRequest request) {
		ServletRequest current = request;
		while (current != null) {
			if (current instanceof MultiPartRequestWrapper) {
				return (MultiPartRequestWrapper) current;
			}
			if (!(current instanceof HttpServletRequestWrapper)) {
				return null;
			}
			current = ((HttpServletRequestWrapper) current).getRequest();
		}
		return null;
	}
}
