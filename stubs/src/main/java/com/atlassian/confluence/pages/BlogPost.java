// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.pages;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BlogPost extends AbstractPage {

	@Override
	public String getType() {
		return "blogpost";
	}

	/** The blog post's address: its space, the day it was posted and its title. */
	@Override
	public String getUrlPath() {
		Date posted = getCreationDate() == null ? new Date() : getCreationDate();
		return "/display/" + encode(getSpaceKey()) + "/" + new SimpleDateFormat("yyyy/MM/dd").format(posted)
				+ "/" + encode(getTitle());
	}

	/** The day the blog post was posted (its creation date). */
	public Calendar getPostingCalendarDate() {
		return toCalendar(getCreationDate());
	}

	public static Calendar toCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
