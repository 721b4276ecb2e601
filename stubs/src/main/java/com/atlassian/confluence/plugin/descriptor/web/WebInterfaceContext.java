// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.plugin.descriptor.web;

public interface WebInterfaceContext {
}
