// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.spaces;

public enum SpaceType {
	GLOBAL,
	PERSONAL
}
