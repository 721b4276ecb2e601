// Stand-in for Confluence: no part of the plug-in. Confluence's pages and blog posts, kept in
// memory: saving, versions, the page tree, blog posts by day, trash; saving publishes the
// create and update events.
package standin;

import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostCreateEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostUpdateEvent;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.TrashManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.spring.container.ContainerManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class MemoryPages implements PageManager, ContentEntityManager, TrashManager {

	private final Map<Long, ContentEntityObject> content = new LinkedHashMap<>();
	private final Map<Long, List<ContentEntityObject>> history = new LinkedHashMap<>();

	public synchronized List<ContentEntityObject> getAllContent() {
		return new ArrayList<>(content.values());
	}

	@Override
	public synchronized AbstractPage getById(long id) {
		ContentEntityObject found = content.get(id);
		return found instanceof AbstractPage ? (AbstractPage) found : null;
	}

	@Override
	public synchronized Page getPage(String spaceKey, String title) {
		for (Page page : pages(spaceKey)) {
			if (page.getTitle() != null && page.getTitle().equals(title)) {
				return page;
			}
		}
		return null;
	}

	@Override
	public synchronized List<Page> getPages(Space space, boolean currentOnly) {
		// The currentOnly flag is ignored in this stub: only pages not in the trash come back
		// either way, whereas Confluence, given false, also returns pages that are not current.
		return pages(space == null ? null : space.getKey());
	}

	@Override
	public synchronized List<Page> getTopLevelPages(Space space) {
		List<Page> topLevel = new ArrayList<>();
		for (Page page : getPages(space, true)) {
			if (page.getParent() == null) {
				topLevel.add(page);
			}
		}
		return topLevel;
	}

	@Override
	public synchronized List<Page> getDescendants(Page page) {
		List<Page> descendants = new ArrayList<>();
		for (Page child : page.getChildren()) {
			if (!child.isDeleted()) {
				descendants.add(child);
				descendants.addAll(getDescendants(child));
			}
		}
		return descendants;
	}

	@Override
	public synchronized BlogPost getBlogPost(String spaceKey, String title, Calendar day) {
		for (BlogPost blogPost : blogPosts(spaceKey, post -> sameDay(post.getPostingCalendarDate(), day))) {
			if (blogPost.getTitle() != null && blogPost.getTitle().equals(title)) {
				return blogPost;
			}
		}
		return null;
	}

	@Override
	public synchronized List<BlogPost> getBlogPosts(Space space, boolean currentOnly) {
		// As with pages, currentOnly is ignored here and only blog posts not in the trash are
		// returned.
		return blogPosts(space == null ? null : space.getKey(), post -> true);
	}

	@Override
	public synchronized List<BlogPost> getBlogPosts(String spaceKey, Calendar date, int period) {
		return blogPosts(spaceKey, post -> {
			Calendar posted = post.getPostingCalendarDate();
			boolean sameYear = posted.get(Calendar.YEAR) == date.get(Calendar.YEAR);
			boolean sameMonth = sameYear && posted.get(Calendar.MONTH) == date.get(Calendar.MONTH);
			return period == Calendar.YEAR ? sameYear : period == Calendar.MONTH ? sameMonth : sameDay(posted, date);
		});
	}

	@Override
	public synchronized List<BlogPost> getRecentlyAddedBlogPosts(int maxCount, String spaceKey) {
		List<BlogPost> recent = blogPosts(spaceKey, post -> true);
		recent.sort(Comparator.comparing(BlogPost::getCreationDate).reversed());
		return recent.size() > maxCount ? new ArrayList<>(recent.subList(0, maxCount)) : recent;
	}

	@Override
	public BlogPost findNextBlogPost(BlogPost blogPost) {
		return findNextBlogPost(blogPost.getSpaceKey(), blogPost.getCreationDate());
	}

	@Override
	public synchronized BlogPost findNextBlogPost(String spaceKey, Date date) {
		BlogPost next = null;
		for (BlogPost post : blogPosts(spaceKey, post -> post.getCreationDate().after(date))) {
			next = next == null || post.getCreationDate().before(next.getCreationDate()) ? post : next;
		}
		return next;
	}

	@Override
	public BlogPost findPreviousBlogPost(BlogPost blogPost) {
		return findPreviousBlogPost(blogPost.getSpaceKey(), blogPost.getCreationDate());
	}

	@Override
	public synchronized BlogPost findPreviousBlogPost(String spaceKey, Date date) {
		BlogPost previous = null;
		for (BlogPost post : blogPosts(spaceKey, post -> post.getCreationDate().before(date))) {
			previous = previous == null || post.getCreationDate().after(previous.getCreationDate()) ? post : previous;
		}
		return previous;
	}

	@Override
	public synchronized AbstractPage getPreviousVersion(AbstractPage page) {
		return (AbstractPage) getOtherVersion(page, page.getVersion() - 1);
	}

	@Override
	public synchronized ContentEntityObject getPreviousVersion(ContentEntityObject ceo) {
		return getOtherVersion(ceo, ceo.getVersion() - 1);
	}

	@Override
	public synchronized AbstractPage getNextVersion(AbstractPage page) {
		return (AbstractPage) getOtherVersion(page, page.getVersion() + 1);
	}

	@Override
	public synchronized ContentEntityObject getOtherVersion(ContentEntityObject ceo, int version) {
		ContentEntityObject latest = ceo.getLatestVersion();
		if (latest.getVersion() == version) {
			return latest;
		}
		for (ContentEntityObject old : history.getOrDefault(latest.getId(), List.of())) {
			if (old.getVersion() == version) {
				return old;
			}
		}
		return null;
	}

	@Override
	public synchronized void removeHistoricalVersion(ContentEntityObject historicalVersion) {
		List<ContentEntityObject> versions = history.get(historicalVersion.getLatestVersion().getId());
		if (versions != null) {
			versions.removeIf(old -> old.getVersion() == historicalVersion.getVersion());
		}
	}

	@Override
	public void saveContentEntity(ContentEntityObject ceo, SaveContext saveContext) {
		boolean created;
		synchronized (this) {
			created = ceo.getId() == 0;
			if (created) {
				ceo.setId(HostComponents.nextId());
				if (ceo.getCreationDate() == null) {
					ceo.setCreationDate(new Date());
				}
				if (ceo.getLastModificationDate() == null) {
					ceo.setLastModificationDate(ceo.getCreationDate());
				}
			}
			content.put(ceo.getId(), ceo);
		}
		if (created) {
			publish(ceo, saveContext, true);
		}
	}

	@Override
	public void saveContentEntity(ContentEntityObject ceo, ContentEntityObject originalVersion, SaveContext saveContext) {
		if (originalVersion == null) {
			saveContentEntity(ceo, saveContext);
			return;
		}
		synchronized (this) {
			originalVersion.setOriginalVersion(ceo);
			history.computeIfAbsent(ceo.getId(), id -> new ArrayList<>()).add(originalVersion);
			ceo.setVersion(originalVersion.getVersion() + 1);
			content.put(ceo.getId(), ceo);
		}
		publish(ceo, saveContext, false);
	}

	@Override
	public synchronized void movePageAsChild(Page page, Page newParent) {
		// Only the moved page takes the new parent's space in this stub; its descendants keep
		// their old space, whereas Confluence moves them to the new space along with the page.
		newParent.addChild(page);
		page.setSpace(newParent.getSpace());
	}

	@Override
	public synchronized void moveBlogPostToTopLevel(BlogPost blogPost, Space space) {
		blogPost.setSpace(space);
	}

	@Override
	public synchronized void setChildPageOrder(Page parent, List<Long> childIds) {
		List<Page> children = parent.getChildren();
		children.sort(Comparator.comparingInt(child -> childIds.contains(child.getId())
				? childIds.indexOf(child.getId()) : childIds.size()));
		for (int position = 0; position < children.size(); position++) {
			children.get(position).setPosition(position);
		}
	}

	@Override
	public synchronized void trashPage(AbstractPage page) {
		page.setDeleted(true);
	}

	@Override
	public synchronized void restorePage(AbstractPage page) {
		page.setDeleted(false);
	}

	protected List<Page> pages(String spaceKey) {
		List<Page> pages = new ArrayList<>();
		for (ContentEntityObject ceo : content.values()) {
			if (ceo instanceof Page && !ceo.isDeleted() && inSpace((Page) ceo, spaceKey)) {
				pages.add((Page) ceo);
			}
		}
		return pages;
	}

	protected List<BlogPost> blogPosts(String spaceKey, Predicate<BlogPost> test) {
		List<BlogPost> posts = new ArrayList<>();
		for (ContentEntityObject ceo : content.values()) {
			if (ceo instanceof BlogPost && !ceo.isDeleted() && inSpace((BlogPost) ceo, spaceKey)
					&& test.test((BlogPost) ceo)) {
				posts.add((BlogPost) ceo);
			}
		}
		return posts;
	}

	protected static boolean inSpace(AbstractPage page, String spaceKey) {
		return spaceKey != null && spaceKey.equals(page.getSpaceKey());
	}

	protected static boolean sameDay(Calendar day1, Calendar day2) {
		return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
				&& day1.get(Calendar.DAY_OF_YEAR) == day2.get(Calendar.DAY_OF_YEAR);
	}

	protected void publish(ContentEntityObject ceo, SaveContext saveContext, boolean created) {
		if (saveContext instanceof com.atlassian.confluence.core.DefaultSaveContext
				&& ((com.atlassian.confluence.core.DefaultSaveContext) saveContext).isSuppressEvents()) {
			return;
		}
		Object event = null;
		if (ceo instanceof Page) {
			event = created ? new PageCreateEvent(this, (Page) ceo) : new PageUpdateEvent(this, (Page) ceo);
		} else if (ceo instanceof BlogPost) {
			event = created ? new BlogPostCreateEvent(this, (BlogPost) ceo) : new BlogPostUpdateEvent(this, (BlogPost) ceo);
		}
		if (event != null) {
			((EventPublisher) ContainerManager.getComponent("eventPublisher")).publish(event);
		}
	}
}
