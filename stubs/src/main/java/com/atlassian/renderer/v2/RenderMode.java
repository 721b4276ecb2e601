// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.renderer.v2;

public enum RenderMode {
	ALL,
	NO_RENDER
}
