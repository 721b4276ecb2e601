// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.renderer;

public class RenderContext {

	private String outputType = "display";

	public String getOutputType() {
		return outputType;
	}
}
