package com.bravelix.core.confluence;
import com.atlassian.bonnie.search.extractor.util.AbstractLengthLimitedStringBuilder;
import com.atlassian.bonnie.search.extractor.util.LimitReachedException;
import com.atlassian.bonnie.search.extractor.util.StaticLengthLimitedStringBuilder;
import com.atlassian.bonnie.search.extractor.util.StringBuilderWriter;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelParser;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.labels.ParsedLabelName;
import com.atlassian.confluence.links.OutgoingLink;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.SpaceComparator;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.User;
import com.atlassian.user.impl.DefaultUser;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixList;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

public class Confluence {

	public static BlogPost createBlogPost(
		Space aSpace, String pageTitle, String xhtmlContent, Calendar day)
		throws Exception {
		return createBlogPost(aSpace, pageTitle, xhtmlContent, day, day);
	}

	public static BlogPost createBlogPost(Space aSpace, String pageTitle,
		String xhtmlContent, Calendar createDay, Calendar updateDay)
		throws Exception {
		BlogPost blogpost = getBlogPost(aSpace.getKey(), pageTitle, createDay);
		if (blogpost != null) {
			throw new Exception(
				"Cannot create blog post because title already exists: "
					+ pageTitle);
		}
		blogpost = new BlogPost();
		blogpost.setSpace(aSpace);
		blogpost.setTitle(pageTitle);
		blogpost.setBodyAsString(xhtmlContent);
		blogpost.setCreationDate(createDay.getTime());
		blogpost.setCreator(getConfluenceUser());
		blogpost.setLastModificationDate(updateDay.getTime());
		blogpost.setLastModifier(getConfluenceUser());
		SaveContext saveContext = new DefaultSaveContext(false, false, false);
		getPageManager().saveContentEntity(blogpost, saveContext);
		Confluence.flushIndexQueue();
		return blogpost;
	}

	public static BlogPost createBlogPost(
		String spaceKey, String pageTitle, String xhtmlContent, Calendar day)
		throws Exception {
		return createBlogPost(
			getSpace(spaceKey), pageTitle, xhtmlContent, day);
	}

	public static BlogPost createBlogPost(
		String spaceKey, String pageTitle, String xhtmlContent, Date date)
		throws Exception {
		return createBlogPost(spaceKey, pageTitle, xhtmlContent,
			BlogPost.toCalendar(date));
	}

	public static BlogPost createBlogPostWithWikiMarkup(
		Space aSpace, String pageTitle, String wikiMarkup, Calendar day)
		throws Exception {
		return createBlogPostWithWikiMarkup(aSpace, pageTitle, wikiMarkup, day,
			day);
	}

	public static BlogPost createBlogPostWithWikiMarkup(Space aSpace,
		String pageTitle, String wikiMarkup, Calendar createDay,
		Calendar updateDay) throws Exception {
		return createBlogPost(aSpace, pageTitle, Confluence
			.migrateWikiMarkupToStorage(wikiMarkup, aSpace), createDay,
			updateDay);
	}

	public static BlogPost createBlogPostWithWikiMarkup(
		Space aSpace, String pageTitle, String wikiMarkup, Date date)
		throws Exception {
		return createBlogPostWithWikiMarkup(aSpace, pageTitle, wikiMarkup, date,
			date);
	}

	public static BlogPost createBlogPostWithWikiMarkup(Space aSpace,
		String pageTitle, String wikiMarkup, Date createDate, Date updateDate)
		throws Exception {
		return createBlogPostWithWikiMarkup(aSpace, pageTitle, wikiMarkup,
			BlogPost.toCalendar(createDate),
			BlogPost.toCalendar(updateDate));
	}

	public static String createDownloadableFile(
		String filename, String fileSuffix, String contents)
		throws IOException {
		// get a temp file
		File downloadFile = new File(GeneralUtil
			.createTempDirectoryInConfluenceTemp(
				filename).getCanonicalPath()
			+ "." + fileSuffix);
		Writer writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(downloadFile));
			writer.write(contents);
		}
		catch (Exception ex) {
			System.out.println("Couldn't generate the download file for: "
				+ filename + "." + fileSuffix);
			ex.printStackTrace();
			downloadFile = null;
		}
		finally {
			try {
				writer.close();
			}
			catch (Exception ex) {
				System.out.println(
					"Couldn't cleanup after failing to generate the download file for: "
						+ filename + "." + fileSuffix);
				ex.printStackTrace();
				downloadFile = null;
			}
		}
		String path = getImportExportManager().prepareDownloadPath(
			downloadFile.getCanonicalPath());
		getGateKeeper().addKey(path, getConfluenceUser());

		return path;
	}

	public static Group createGroup(String groupName) {
		try {
			return getGroupManager().createGroup(groupName);
		}
		catch (EntityException ex) {
			BravelixLog.logError("Unable to create new group: " + groupName, ex);
		}
		return null;
	}

	public static Page createPage(Space aSpace, String pageTitle,
		String xhtmlContent, boolean notify, Page parentPage) throws Exception {
		return createPage(aSpace, pageTitle, xhtmlContent, notify, parentPage,
			null, null);
	}

	public static Page createPage(Space aSpace, String pageTitle,
		String xhtmlContent, boolean notify, Page parentPage,
		Calendar createDate) throws Exception {
		return createPage(aSpace, pageTitle, xhtmlContent, notify, parentPage,
			createDate, createDate);
	}

	public static Page createPage(Space aSpace, String pageTitle,
		String xhtmlContent, boolean notify, Page parentPage,
		Calendar createDate, Calendar updateDate) throws Exception {
		return createPage(aSpace, pageTitle, xhtmlContent, notify, parentPage,
			createDate, updateDate, null);
	}

	public static Page createPage(Space aSpace, String pageTitle,
		String xhtmlContent, boolean notify, Page parentPage,
		Calendar createDate, Calendar updateDate, Integer position)
		throws Exception {
		Page page = getPage(aSpace.getKey(), pageTitle);
		if (page != null) {
			throw new Exception(
				"Cannot create page because title already exists: " + pageTitle);
		}
		page = new Page();
		page.setSpace(aSpace);
		page.setTitle(pageTitle);
		page.setBodyAsString(xhtmlContent);
		if (position != null) {
			page.setPosition(position);
		}
		page.setCreationDate(
			createDate == null
				? page.getCurrentDate()
				: createDate.getTime());
		page.setCreator(getConfluenceUser());
		page.setLastModificationDate(
			updateDate == null
				? page.getCurrentDate()
				: updateDate.getTime());
		page.setLastModifier(getConfluenceUser());

		SaveContext saveContext = new DefaultSaveContext(false, false, false);
		if (parentPage != null) {
			parentPage.addChild(page);
			getPageManager().saveContentEntity(parentPage, saveContext);
		}
		getPageManager().saveContentEntity(page, saveContext);
		Confluence.flushIndexQueue();
		return page;
	}

	public static Page createPageWithWikiMarkup(Space aSpace, String pageTitle,
		String wikiMarkup, boolean notify, Page parentPage) throws Exception {
		return createPageWithWikiMarkup(aSpace, pageTitle, wikiMarkup, notify,
			parentPage, null, null);
	}

	public static Page createPageWithWikiMarkup(Space aSpace, String pageTitle,
		String wikiMarkup, boolean notify, Page parentPage, Calendar createDate)
		throws Exception {
		return createPageWithWikiMarkup(aSpace, pageTitle, wikiMarkup, notify,
			parentPage, createDate, createDate);
	}

	public static Page createPageWithWikiMarkup(Space aSpace, String pageTitle,
		String wikiMarkup, boolean notify, Page parentPage, Calendar createDate,
		Calendar updateDate) throws Exception {
		return createPage(
			aSpace, pageTitle, Confluence.migrateWikiMarkupToStorage(
				wikiMarkup, aSpace), notify, parentPage, createDate,
			updateDate);
	}

	public static Space createPrivateSpace(
		String aKey, String aTitle, String aDescription) throws Exception {
		return createSpace(aKey, aTitle, aDescription, true);
	}

	public static Space createSpace(String aKey, String aTitle,
		String aDescription, boolean isPrivate) throws Exception {
		if (!Confluence.isValidSpaceKey(aKey)) {
			throw new Exception(
				"Unable to create a space from the invalid key: " + aKey);
		}
		if (StringUtils.isEmpty(aTitle)) {
			throw new Exception(
				"Unable to create a space with a blank title. Key: " + aKey);
		}
		Space space = getSpace(aKey);
		if (space != null) {
			throw new Exception(
				"Unable to create a space because the key already exists: "
					+ aKey);
		}
		space = isPrivate
			? getSpaceManager().createPrivateSpace(
			aKey, aTitle, aDescription, getConfluenceUser())
			: getSpaceManager().createSpace(
			aKey, aTitle, aDescription, getConfluenceUser());
		return space;
	}

	public static User createUser(String username, String fullName,
		String email, String password, String groupNames[]) {
		new DefaultUser(username, fullName, email);
		try {
			return getUserAccessor().addUser(username, password, email,
				fullName, groupNames);
		}
		catch (Exception ex) {
			BravelixLog.logError("Unable to create new user: " + username, ex);
		}
		return null;
	}

	public static List<? extends Labelable> currentContentByLabel(
		String labelString) {
		return currentContentByLabel(labelString, getConfluenceUser());
	}

	public static List<? extends Labelable> currentContentByLabel(
		String labelString, User aUser) {
		ParsedLabelName labelName = LabelParser.parse(labelString);
		Label label = getLabelManager().getLabel(labelName);
		if (label == null) {
			return Collections.EMPTY_LIST;
		}
		List<? extends Labelable> results = getLabelManager()
			.getContentForLabel(0, -1, label).getList();
		return filterForUser(results, aUser);
	}

	public static void deleteLabel(Label aLabel) {
		getLabelManager().deleteLabel(aLabel);
	}

	public static String diffPageContents(
		ContentEntityObject left, ContentEntityObject right) {
		return getHtmlDiffer().diff(left, right);
	}

	public static void encodeMap(Map map) {
		for (Object key : map.keySet()) {
			Object value = map.get(key);
			if (value instanceof String) {
				map.put(key, webSafe((String) value));
			}
		}
	}

	public static void ensureGroupExists(String groupName) {
		if (getGroup(groupName) == null) {
			createGroup(groupName);
		}
	}

	public static void ensurePageParent(Page aPage, Page aParentPage) {
		if (aPage.getParent() != aParentPage) {
			getPageManager().movePageAsChild(aPage, aParentPage);
		}
	}

	@Deprecated
	public static void ensurePageParent(
		Page aPage, Page aParentPage, boolean save) {
		ensurePageParent(aPage, aParentPage);
	}

	public static boolean equals(ConfluenceUser user1, ConfluenceUser user2) {
		return user1 != null && user2 != null
			&& user1.getKey().equals(user2.getKey());
	}

	public static Set<OutgoingLink> extractLinks(ContentEntityObject ceo) {
		return Confluence.getOutgoingLinksExtractor().extract(ceo);
	}

	public static String extractText(Attachment attachment) {
		try {
			return IOUtils.toString(getAttachmentData(attachment), "UTF-8");
		}
		catch (IOException ex) {
			BravelixLog.logError("Unable to read attachment: " + attachment, ex);
			return "";
		}
	}

	public static String extractTextFromPdf(Attachment attachment) {
		return extractTextFromPdf(attachment, 8 * 1024 * 1024);// 8Mb as a limit
	}

	public static String extractTextFromPdf(
		Attachment attachment, int sizeLimit) {
		PDDocument pdf = null;
		String text = "";
		try {
			pdf = PDDocument.load(getAttachmentData(attachment));
			PDFTextStripper stripper = new PDFTextStripper();
			// the writer throws once half of the size limit is reached
			StringBuilderWriter writer = new StringBuilderWriter(
				new StaticLengthLimitedStringBuilder(sizeLimit / 2,
					AbstractLengthLimitedStringBuilder.LIMIT_BEHAVIOUR.THROW));
			try {
				stripper.writeText(pdf, writer);
			}
			catch (LimitReachedException ex) {
				BravelixLog.logWarning(
					"Exceeded size limit when reading pdf attachment: "
						+ attachment);
			}
			finally {
				writer.close();// flushes buffers
			}
			text = writer.toString();
		}
		catch (Exception ex) {
			BravelixLog.logWarning("Unable to read pdf attachment: " + attachment
				+ " " + ex.getMessage());
		}
		finally {
			try {
				if (pdf != null) {
					pdf.close();
				}
			}
			catch (Exception ex) {
				BravelixLog.logWarning(
					"Failed to properly close temporary files when reading pdf attachment: "
						+ attachment + " " + ex.getMessage());
			}
		}
		return text;
	}

	public static List<? extends Labelable> favoriteContent() {
		return favoriteContent(getConfluenceUser());
	}

	public static List<? extends Labelable> favoriteContent(User aUser) {
		return currentContentByLabel("my:favourite", aUser);
	}

	public static List<Space> favoriteSpaces() {
		return favoriteSpaces(getConfluenceUser());
	}

	public static List<Space> favoriteSpaces(User aUser) {
		if (isAnonymousUser()) {
			return new ArrayList<Space>();
		}
		List<Space> spaces = getLabelManager().getFavouriteSpaces(
			aUser.getName());
		Collections.sort(spaces, new SpaceComparator());
		return filterSpacesForUser(spaces);
	}

	public static List<AbstractPage> filterByLabels(
		List<AbstractPage> abstractPages, List<String> labels) {
		return filterByLabels(abstractPages, labels, false);
	}

	public static List<AbstractPage> filterByLabels(
		List<AbstractPage> abstractPages, List<String> labels,
		boolean allLabels) {
		if ((labels == null) || labels.isEmpty()) {
			return abstractPages;
		}
		List<AbstractPage> results = new ArrayList<AbstractPage>();
		for (AbstractPage abstractPage : abstractPages) {
			List<Label> pageLabels = abstractPage.getLabels();
			boolean include = allLabels; // true if all labels, else false
			for (Label pageLabel : pageLabels) {
				if (labels.contains(pageLabel.getName())) {
					if (allLabels) {
						// nothing, can't include yet since we are matching all
						// labels
					}
					else {
						include = true;// we matched one of the valid labels
						break;
					}
				}
				else if (allLabels) {// didn't match one of the labels, so
					// shouldn't
					// include a page that must
					// match them all
					include = false;
					break;
				}
			}
			if (include) {
				results.add(abstractPage);
			}
		}
		return results;
	}

	public static List<? extends Labelable> filterForUser(
		List<? extends Labelable> contents) {
		return filterForUser(contents, getConfluenceUser());
	}

	public static List<? extends Labelable> filterForUser(
		List<? extends Labelable> contents, User aUser) {
		return getPermissionManager().getPermittedEntities(
			aUser, Permission.VIEW, contents);
	}

	public static List<Space> filterSpacesForUser(List<Space> spaces) {
		return filterSpacesForUser(spaces, getConfluenceUser());
	}

	public static List<Space> filterSpacesForUser(
		List<Space> spaces, User aUser) {
		return getPermissionManager().getPermittedEntities(
			aUser, Permission.VIEW, spaces);
	}

	public static ConfluenceUser findAnyConfluenceAdministrator() {
		// Groups have permissions, so look at the global permissions, and find
		// a group with admin permission. Then look at the users of that group.
		for (SpacePermission permission : getSpacePermissionManager()
			.getGlobalPermissions("ADMINISTRATECONFLUENCE")) {
			if (permission.isGroupPermission()) {
				Group group = getGroup(permission.getGroup());
				for (ConfluenceUser user : getUserAccessor().getMembers(group)) {
					if (isConfluenceAdministrator(user)) {
						return user;
					}
				}
			}
		}
		return null;
	}

	public static Page findAnyPage() {
		SearchQueryParameters params;

		try {
			params = new SearchQueryParameters("");
			EnumSet<ContentTypeEnum> contentTypes =
				EnumSet.of(ContentTypeEnum.PAGE);
			params.setContentTypes(contentTypes);
			ISearch search = getPredefinedSearchBuilder().buildSiteSearch(
				params, 0, 25);
			SearchResults searchResults = getSearchManager().search(search);
			List<SearchResult> results = searchResults.getAll();
			for (SearchResult result : results) {
				Page page = getPage(
					result.getSpaceKey(), result.getDisplayTitle());
				if (page != null) {
					return page;
				}
			}
		}
		catch (InvalidSearchException ex) {
			throw new IllegalStateException(
				"Unable to perform search for a random page.", ex);
		}
		return null;
	}

	public static SearchResults findAttachmentsByLabel(
		String spaceKey,
		List<String> labels,
		int maxResults) {
		SearchQueryParameters params;
		try {
			// create the query string from the list of labels
			BravelixList<String> labelQueries = new BravelixList<String>();
			for (String label : labels) {
				labelQueries.add("labelText:" + label);
			}
			params = new SearchQueryParameters(labelQueries.join(" OR "));
			params.setContentTypes(EnumSet.of(ContentTypeEnum.ATTACHMENT));
			Set attachmentTypes = EnumSet.of(Attachment.Type.IMAGE);
			params.setAttachmentTypes(attachmentTypes);
			params.setSpaceKey(spaceKey);
			ISearch search = getPredefinedSearchBuilder().buildSiteSearch(
				params, 0, maxResults);
			return getSearchManager().search(search);
		}
		catch (InvalidSearchException ex) {
			throw new IllegalStateException(
				"Unable to perform search for attachments.", ex);
		}
	}

	public static List<BlogPost> findBlogPostsInPeriod(
		String spaceKey, Calendar date, int period) {
		return getPageManager().getBlogPosts(spaceKey, date, period);
	}

	public static Label findLabel(String labelString) {
		return getLabelManager().getLabel(labelString);
	}

	public static Label findLabel(String aLabel, ContentEntityObject ceo) {
		if (ceo == null) {
			return null;
		}
		for (Label label : ceo.getLabels()) {
			if (label.getName().equals(aLabel)) {
				return label;
			}
		}
		return null;
	}

	public static BlogPost findLatestBlogPost(String spaceKey) {
		List posts = getPageManager().getRecentlyAddedBlogPosts(
			1, spaceKey);
		return posts.isEmpty()
			? null
			: (BlogPost) posts.get(0);
	}

	public static BlogPost findNextBlogPost(AbstractPage blogPost) {
		try {
			return Confluence.isBlog(blogPost)
				? getPageManager().findNextBlogPost(
				(BlogPost) blogPost.getLatestVersion())
				: null;
		}
		catch (Exception ex) {
			BravelixLog.logError(
				"Internal Confluence error when retrieving blogpost. Possibly data corruption causing ZEN-381.",
				ex);
			return null;
		}
	}

	public static BlogPost findNextBlogPost(String spaceKey, Date aDate) {
		return getPageManager().findNextBlogPost(spaceKey, aDate);
	}

}
