// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.plugin.web;

public interface WebInterfaceManager {
}
