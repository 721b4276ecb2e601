// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.labels;

public interface DisplayableLabel {

	String getRealTitle();
}
