// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.util.diffs;

public interface MergerManager {
}
