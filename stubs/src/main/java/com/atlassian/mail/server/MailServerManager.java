// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.mail.server;

import com.atlassian.mail.MailException;

public interface MailServerManager {

	SMTPMailServer getDefaultSMTPMailServer() throws MailException;
}
