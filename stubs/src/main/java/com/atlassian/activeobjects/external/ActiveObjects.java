// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.activeobjects.external;

public interface ActiveObjects {
}
