// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.struts.httpmethod;

public enum HttpMethod {
	GET, POST
}
