// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.api.service.content;

public interface ContentService {
}
