/*
 * Answers whether the current request comes from a phone. Either the User-Agent header,
 * lowercased, contains one of the listed agent words, or the phone request parameter reads as
 * true. Without a current request, both checks give false.
 */
package com.bravelix.core.util;

import com.bravelix.core.confluence.Confluence;

import javax.servlet.http.HttpServletRequest;

/**
 * BravelixMobile tells whether the request comes from a phone, or asks to
 * be shown as on a phone.
 */
public class BravelixMobile {

	public static final String PHONE_PARAMETER = "phone";
	protected static final String[] PHONE_AGENTS = { "iphone", "android", "mobile" };

	public static boolean isPhone() {
		return isPhoneReal() || isPhoneFaker();
	}

	public static boolean isPhoneFaker() {
		HttpServletRequest request = Confluence.getServletRequest();
		return request != null && BravelixBoolean.booleanValue(request.getParameter(PHONE_PARAMETER));
	}

	public static boolean isPhoneReal() {
		HttpServletRequest request = Confluence.getServletRequest();
		String agent = request == null ? null : request.getHeader("User-Agent");
		if (!BravelixString.isSet(agent)) {
			return false;
		}
		// Any substring match counts, so an agent holding "Mobile Safari" matches the word mobile.
		for (String phoneAgent : PHONE_AGENTS) {
			if (agent.toLowerCase().contains(phoneAgent)) {
				return true;
			}
		}
		return false;
	}
}
