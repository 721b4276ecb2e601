// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.labels;

import com.atlassian.confluence.spaces.Space;

public interface SpaceLabelManager {

	Label addLabel(Space space, String labelName);
}
