// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.user;

public interface Group {

	String getName();
}
