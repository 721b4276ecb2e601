// Stand-in for Confluence: no part of the plug-in.
// Lets users download the files that were prepared for them.
package com.atlassian.confluence.security;

import com.atlassian.user.User;

public interface GateKeeper {

	void addKey(String path, User user);
}
