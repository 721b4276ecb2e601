// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.core;

public interface FormatSettingsManager {
}
