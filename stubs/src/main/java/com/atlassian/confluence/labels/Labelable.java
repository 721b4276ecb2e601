// Stand-in for Confluence: no part of the plug-in.
// What labels can be put on.
package com.atlassian.confluence.labels;

public interface Labelable {
}
