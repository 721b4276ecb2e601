// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.user;

public interface User {

	String getName();

	String getFullName();

	String getEmail();
}
