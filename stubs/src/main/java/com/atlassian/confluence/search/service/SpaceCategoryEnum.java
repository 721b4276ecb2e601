// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.service;

public enum SpaceCategoryEnum {
	GLOBAL
}
