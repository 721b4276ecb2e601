// Stand-in for Confluence: no part of the plug-in. A link found in rendered content.
package com.atlassian.renderer.links;

public class Link {
}
