// Stand-in for Confluence: no part of the plug-in.
// The base of Confluence's actions, on Struts 2's ActionSupport.
package com.atlassian.confluence.core;

import com.opensymphony.xwork2.ActionSupport;

public class ConfluenceActionSupport extends ActionSupport {
}
