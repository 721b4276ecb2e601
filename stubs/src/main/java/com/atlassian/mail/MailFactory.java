// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.mail;

import com.atlassian.mail.server.MailServerManager;
import com.atlassian.spring.container.ContainerManager;

public class MailFactory {

	public static MailServerManager getServerManager() {
		return (MailServerManager) ContainerManager.getComponent("mailServerManager");
	}
}
