// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.sal.api.timezone;

public interface TimeZoneManager {
}
