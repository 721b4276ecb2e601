// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.seraph.config;

public interface SecurityConfig {
	Authenticator getAuthenticator();
}
