// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.status.service;

public interface SystemInformationService {
}
