// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.event.events.types;

import com.atlassian.user.User;

public interface UserDriven {
	User getOriginatingUser();
}
