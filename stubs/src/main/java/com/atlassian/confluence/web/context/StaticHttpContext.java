// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.web.context;

import com.opensymphony.xwork2.ActionContext;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/** The HTTP request of the Struts action that runs on this thread, if any. */
public class StaticHttpContext implements HttpContext {

	public HttpServletRequest getRequest() {
		return ActionContext.getContext() == null ? null : ServletActionContext.getRequest();
	}
}
