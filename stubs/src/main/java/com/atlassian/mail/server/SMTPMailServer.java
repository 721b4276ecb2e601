// Stand-in for Confluence: no part of the plug-in. The settings of an SMTP server.
package com.atlassian.mail.server;

public class SMTPMailServer {
}
