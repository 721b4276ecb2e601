// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.search.v2;

public interface SearchSort {
}
