// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.seraph.config;

import com.atlassian.seraph.auth.AuthenticatorException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Authenticator {
	boolean login(HttpServletRequest request, HttpServletResponse response, String username, String password,
			boolean setRememberMeCookie) throws AuthenticatorException;
}
