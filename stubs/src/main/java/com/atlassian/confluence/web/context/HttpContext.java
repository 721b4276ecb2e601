// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.web.context;

import javax.servlet.http.HttpServletRequest;

public interface HttpContext {

	HttpServletRequest getRequest();
}
