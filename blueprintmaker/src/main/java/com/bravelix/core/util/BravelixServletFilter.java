package com.bravelix.core.util;

import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.core.comalaworkflowsservice.ComalaAccessor;
import com.bravelix.core.confluence.Confluence;

import java.text.ParseException;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class BravelixServletFilter {

	public BravelixServletFilter() {
	}

	public static boolean isComalaPublished(String path) {
		return ((ComalaAccessor.getComala() != null) && path.contains("/display/public/"));
	}

	/**
	 * getPage() for /display/~someuser/2009/07/17/Sample+Blog+Post
	 * 
	 * @param path the URL context path.
	 * @return the page, blog, or null
	 */
	protected static AbstractPage checkDisplayBlogPost(String path) {
		// the browser url is decoded but the tomcat stuff isn't
		if (path.startsWith("/display")) {
			// Dropping "/display" (8 chars) leaves "/~someuser/2009/07/17/Title". StringTokenizer
			// skips the empty leading token, giving the space key, year, month, day and title.
			// Tokens after the fifth are ignored.
			path = path.substring(8);
			StringTokenizer st = new StringTokenizer(path, "/");
			if (st.countTokens() < 5) return null; // this isn't a valid blog
													// post perhaps not even a
													// good page
													// url
			String spaceKey = st.nextToken();
			String year = st.nextToken();
			String month = st.nextToken();
			String day = st.nextToken();
			Calendar date;

			try {
				date = BravelixDate.parseDateOnly(year + "/" + month + "/" + day);
			}
			catch (ParseException e) {
				// An unparseable date yields null, so getPage goes on to the next lookup.
				return null;
			}
			// Only the title is URL-decoded; the space key is passed as it stands.
			String pageTitle = Confluence.urlDecode(st.nextToken());
			return Confluence.getBlogPost(spaceKey, pageTitle, date);
		}
		return null;
	}

	/**
	 * getPage() for url:
	 * /confluence/display/docs/I+Did+It!+Now+Empty+Test!
	 * 
	 * @param path
	 * @return Page
	 */
	protected static AbstractPage checkDisplayPage(String path) {
		// the browser url is decoded but the tomcat stuff isn't
		if (path.startsWith("/display")) {
			path = path.substring(8);
			StringTokenizer st = new StringTokenizer(path, "/");
			// Any /display path with two or more segments matches here, blog-post paths included,
			// so the blog lookup runs only when this returns null.
			if (st.countTokens() < 2) return null;

			String spaceKey = st.nextToken();
			String pageTitle = Confluence.urlDecode(st.nextToken());
			return Confluence.getPage(spaceKey, pageTitle);
		}
		return null;
	}

	/**
	 * getPage() for /display/docs but not /display/docs/Page
	 * 
	 * @param path the URL context path.
	 * @return the page
	 */
	protected static AbstractPage checkSpaceHomePage(String path) {
		if (path.startsWith("/display/")) {
			// Dropping "/display/" (9 chars) turns "/display/docs" into "docs".
			path = path.substring(9);
			BravelixList<String> bits = BravelixString.split(path, "/");
			// A second segment that isSet accepts means a page path, not a space home.
			if (bits.size() > 1 && BravelixString.isSet(bits.get(1))) return null;

			String spaceKey = bits.first();
			return Confluence.getSpaceHomePage(spaceKey);
		}
		return null;
	}

	/**
	 * Get the Confluence page from the request.
	 * 
	 * @param httpRequest
	 * @return
	 */
	public static AbstractPage getPage(HttpServletRequest httpRequest) {
		String path = httpRequest.getRequestURI();
		// Removing a context path such as "/confluence" lets every prefix test below match
		// "/display/..." on any deployment.
		if (path.startsWith(Confluence.getContextPath())) {
			path = path.substring(Confluence.getContextPath().length());
		}

		AbstractPage abstractPage = null;
		// Each later lookup runs only while nothing has been found, so this order sets precedence.
		if (path.equals("") || path.equals("/") || path.startsWith("/index.action"))
		{
			abstractPage = Confluence.getSiteHomePage();
		}
		if (abstractPage == null) {
			abstractPage = checkDisplayPage(path);
		}
		if (abstractPage == null) {
			abstractPage = checkDisplayBlogPost(path);
		}
		if (abstractPage == null) {
			abstractPage = checkSpaceHomePage(path);
		}
		// For viewpage.action the lookups try pageId first, then spaceKey with title, then the
		// space home.
		if (abstractPage == null && path.startsWith("/pages/viewpage.action")) {
			abstractPage = Confluence.getPageOrBlogPost(httpRequest.getParameter("pageId"));
		}
		if (abstractPage == null && path.startsWith("/pages/viewpage.action")) {
			abstractPage = Confluence.getPage(
				httpRequest.getParameter("spaceKey"), httpRequest.getParameter("title"));
		}
		if (abstractPage == null && path.startsWith("/pages/viewpage.action")) {
			abstractPage = Confluence.getSpaceHomePage(httpRequest.getParameter("spaceKey"));
		}
		return abstractPage;
	}

	/**
	 * Return true if the request uri is for the space home page
	 * 
	 * @param abstractPage
	 * @param requestURI
	 * @return
	 */
	public static boolean isSpaceHomePage(AbstractPage abstractPage, String requestURI) {
		// Matching on the suffix ignores any context path, and both "/display/docs" and
		// "/display/docs/" count.
		if (requestURI.endsWith("/")) {
			return requestURI.endsWith("/display/" + abstractPage.getSpaceKey() + "/");
		}
		else {
			return requestURI.endsWith("/display/" + abstractPage.getSpaceKey());
		}
	}

}
