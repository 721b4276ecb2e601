// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.spaces.Space;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public interface PageManager {

	/** The page or blog post with the id, or null. */
	AbstractPage getById(long id);

	/** The current page with the title in the space, or null. */
	Page getPage(String spaceKey, String title);

	List<Page> getPages(Space space, boolean currentOnly);

	List<Page> getTopLevelPages(Space space);

	List<Page> getDescendants(Page page);

	/** The blog post with the title posted on the day, or null. */
	BlogPost getBlogPost(String spaceKey, String title, Calendar day);

	List<BlogPost> getBlogPosts(Space space, boolean currentOnly);

	/** The blog posts of the space in the period (Calendar.DATE, MONTH or YEAR) of the date. */
	List<BlogPost> getBlogPosts(String spaceKey, Calendar date, int period);

	List<BlogPost> getRecentlyAddedBlogPosts(int maxCount, String spaceKey);

	BlogPost findNextBlogPost(BlogPost blogPost);

	BlogPost findNextBlogPost(String spaceKey, Date date);

	BlogPost findPreviousBlogPost(BlogPost blogPost);

	BlogPost findPreviousBlogPost(String spaceKey, Date date);

	AbstractPage getPreviousVersion(AbstractPage page);

	AbstractPage getNextVersion(AbstractPage page);

	ContentEntityObject getOtherVersion(ContentEntityObject content, int version);

	void removeHistoricalVersion(ContentEntityObject historicalVersion);

	/** Saves new content, or a changed current version. */
	void saveContentEntity(ContentEntityObject content, SaveContext saveContext);

	/** Saves the changed content; the original version (a copy from before the change) becomes history. */
	void saveContentEntity(ContentEntityObject content, ContentEntityObject originalVersion, SaveContext saveContext);

	void movePageAsChild(Page page, Page newParent);

	void moveBlogPostToTopLevel(BlogPost blogPost, Space space);

	/** Orders the children of the page by the ids. */
	void setChildPageOrder(Page parent, List<Long> childIds);

	void trashPage(AbstractPage page);

	void restorePage(AbstractPage page);
}
