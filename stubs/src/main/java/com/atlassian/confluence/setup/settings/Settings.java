// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.setup.settings;

import com.atlassian.confluence.core.TimeZone;

/** The global settings of the site. */
public class Settings {
	private String baseUrl;
	private String siteHomePage;
	private String siteTitle;
	private TimeZone timeZone;

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getSiteHomePage() {
		return siteHomePage;
	}

	public void setSiteHomePage(String siteHomePage) {
		this.siteHomePage = siteHomePage;
	}

	public String getSiteTitle() {
		return siteTitle;
	}

	public void setSiteTitle(String siteTitle) {
		this.siteTitle = siteTitle;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}
}
