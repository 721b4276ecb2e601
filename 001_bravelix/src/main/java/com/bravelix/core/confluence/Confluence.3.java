package com.bravelix.core.confluence;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.bonnie.Handle;
import com.atlassian.cache.CacheManager;
import com.atlassian.config.util.BootstrapUtils;
import com.atlassian.confluence.api.model.JsonString;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.JsonContentProperty;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.service.content.ContentPropertyService;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.confluence.cluster.ClusterManager;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.service.CommentService;
import com.atlassian.confluence.content.ui.ContentUiSupport;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.DraftManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.persistence.dao.DraftDao;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.access.ConfluenceAccessManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.DarkFeaturesManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.AttachmentNameComparator;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.fugue.Option;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.security.random.DefaultSecureTokenGenerator;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.User;
import com.atlassian.user.search.query.EmailTermQuery;
import com.atlassian.user.search.query.FullNameTermQuery;
import com.bravelix.comalaworkflowsservice.Comala;
import com.bravelix.core.develop.ExternalDevelopmentMode;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.theme.BravelixCoreVelocityBridge;
import com.bravelix.core.util.BravelixBoolean;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixString;
import com.opensymphony.webwork.ServletActionContext;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.Cookie;
import org.apache.commons.lang.StringUtils;
import org.springframework.context.ApplicationContext;

public class Confluence {

	protected static Map<String, String> developerModeProperties;

	public static SearchResults findPagesByLabel(
		String spaceKey, List<String> labels, int maxResults
	) {
		try {
			BravelixList<String> labelQueryList =  new BravelixList<String>();
			for (String label : labels) {
				labelQueryList.add("labelText:" + label);
			}
			SearchQueryParameters params =
				new SearchQueryParameters(labelQueryList.join(" OR "));
			params.setContentTypes(EnumSet.of(ContentTypeEnum.PAGE));
			if (BravelixString.isSet(spaceKey)) {
				params.setSpaceKey(spaceKey);				
			}
			ISearch search = getPredefinedSearchBuilder().buildSiteSearch(params, 0, maxResults);
			return getSearchManager().search(search);
		}
		catch (InvalidSearchException ex) {
			throw new IllegalStateException(
				"Unable to perform search for pages by label.", ex
			);
		}
	}

	/**
	 * Searches for pages and blog posts that use the given macro, returning
	 * at most 25 results. If spaceKeys is null, all spaces are searched.
	 */
	public static SearchResults findPagesUsingMacro(
		String aMacroKey, Set<String> spaceKeys
	) {
		try {
			SearchQueryParameters params =
				new SearchQueryParameters(
					"macroName: " +
					BravelixString.trimToString(aMacroKey) +
					"*"
				);
			EnumSet<ContentTypeEnum> contentTypes = EnumSet.of(
				ContentTypeEnum.PAGE, ContentTypeEnum.BLOG
			);
			params.setContentTypes(contentTypes);
			if (spaceKeys != null) {
				params.setSpaceKeys(spaceKeys);
			}
			ISearch search =
				getPredefinedSearchBuilder().buildSiteSearch(params, 0, 25);
			return getSearchManager().search(search);
		}
		catch (InvalidSearchException ex) {
			BravelixLog.logError("Failed to search for macro: " + aMacroKey, ex);
			return null;
		}
	}

	/**
	 * Searches all spaces for pages and blog posts that use the given macro.
	 */
	public static SearchResults findPagesUsingMacro(String aMacroKey) {
		return findPagesUsingMacro(aMacroKey, null);
	}

	/**
	 * Return blogpost preceding the given blog post.
	 */
	public static BlogPost findPreviousBlogPost(AbstractPage blogPost) {
		try {
			return isBlog(blogPost) ?
					getPageManager().findPreviousBlogPost(
							(BlogPost) blogPost.getLatestVersion()) :
					null;

		} catch (Exception ex) {
			BravelixLog
					.logError(
							"Internal Confluence error when retrieving blogpost. Possibly data corruption causing ZEN-381.",
							ex);
			return null;
		}
	}

	/**
	 * Return blogpost preceding given date.
	 */
	public static BlogPost findPreviousBlogPost(String spaceKey, Date aDate) {
		return getPageManager().findPreviousBlogPost(spaceKey, aDate);
	}

	/**
	 * Used to find the one or more users associated with the given email
	 * address.
	 */
	public static List<User> findUserByEmailAddress(String email) {
		try {
			return getUserAccessor().findUsersAsList(
					new EmailTermQuery(email));
		} catch (EntityException ex) {
			BravelixLog.logError(
					"Failed to lookup user by email address: " + email, ex);
			return new ArrayList<User>();
		}
	}

	/**
	 * Used to find the one or more users associated with the given full name.
	 */
	public static List<User> findUserByFullName(String fullName) {
		try {
			return getUserAccessor().findUsersAsList(
					new FullNameTermQuery(fullName));
		} catch (EntityException ex) {
			BravelixLog.logError(
					"Failed to lookup user by full name: " + fullName, ex);
			return new ArrayList<User>();
		}
	}

	public static void flushIndexQueue() {
		flushIndexQueue(false);
	}

	/**
	 * Does nothing.
	 */
	public static void flushIndexQueue(boolean waitForReindex) {
	}

	/**
	 * Returns a secure random token.
	 */
	public static String generateToken() {
		return DefaultSecureTokenGenerator.getInstance()
				.generateToken();
	}

	public static List<AbstractPage> getAllAbstractPages(Space aSpace) {
		List<AbstractPage> abstractPages = new ArrayList<AbstractPage>();
		abstractPages.addAll(getAllPages(aSpace));
		abstractPages.addAll(getAllBlogPosts(aSpace));
		return abstractPages;
	}

	/**
	 * Returns the current blog posts of the space.
	 */
	public static List<BlogPost> getAllBlogPosts(Space aSpace) {
		return getPageManager().getBlogPosts(aSpace, true);
	}

	/**
	 * Returns all spaces of the global space type.
	 */
	public static List<Space> getAllGlobalSpaces() {
		return getSpaceManager().getAllSpaces(
				SpacesQuery.newQuery()
						.withSpaceType(SpaceType.GLOBAL)
						.build());
	}

	/**
	 * Gets the current pages of the space.
	 */
	public static List<Page> getAllPages(Space aSpace) {
		return getPageManager().getPages(aSpace, true);
	}

	/**
	 * Includes personal spaces.
	 */
	public static List<Space> getAllSpaces() {
		return getSpaceManager().getAllSpaces();
	}

	/**
	 * Get the pages ancestors.
	 */
	public static List<Page> getAncestors(String pageIdAsString) {
		return getAncestors(getPageOrBlogPost(pageIdAsString));
	}

	/**
	 * Gets all of the ancestors of the page.
	 */
	@SuppressWarnings("unchecked")
	public static List<Page> getAncestors(AbstractPage abstractPage) {
		return isPage(abstractPage) ?
				((Page) abstractPage).getAncestors() :
				Collections.EMPTY_LIST;
	}

	public static ApplicationContext getApplicationContext() {
		return BootstrapUtils.getBootstrapContext();
	}

	@SuppressWarnings("deprecation")
	public static Attachment getAttachment(long pageId, String filename) {
		AbstractPage abstractPage = getPageOrBlogPost(pageId);
		return getAttachment(abstractPage, filename);
	}

	/**
	 * Returns an attachment on the given abstractPage with the given filename.
	 */
	public static Attachment getAttachment(
			AbstractPage abstractPage, String filename) {
		return (abstractPage != null && BravelixString.isSet(filename)) ?
				getAttachmentManager().getAttachment(abstractPage, filename) : null;
	}

	/**
	 * Returns the attachment with the specified ID.
	 */
	public static Attachment getAttachment(String attachmentIdString) {
		return getAttachment(BravelixNumber.longValue(attachmentIdString));
	}

	/**
	 * Returns the attachment with the specified ID.
	 */
	public static Attachment getAttachment(long attachmentId) {
		return getAttachmentManager().getAttachment(attachmentId);
	}

	public static InputStream getAttachmentData(Attachment attachment) {
		return getAttachmentManager().getAttachmentData(attachment);
	}

	public static AttachmentManager getAttachmentManager() {
		return ((AttachmentManager) ContainerManager
				.getComponent("attachmentManager"));
	}

	/**
	 * Returns the download URL of the attachment, including the context path.
	 */
	public static String getAttachmentDownloadURL(Attachment attachment) {
		return getAttachmentDownloadURL(attachment, true);
	}

	/**
	 * Returns the download URL of the attachment, optionally prefixed with
	 * the context path.
	 */
	public static String getAttachmentDownloadURL(
			Attachment attachment, boolean includeContextPath) {
		if (attachment == null) {
			return null;
		}
		return (includeContextPath ? getContextPath() : "") +
				attachment.getDownloadPath();
	}

	public static String getAttachmentPreviewURL(Attachment attachment) {
		return getAttachmentPreviewURL(attachment, true);
	}

	/**
	 * Returns the preview URL of the attachment, optionally prefixed with
	 * the context path.
	 */
	public static String getAttachmentPreviewURL(
			Attachment attachment, boolean includeContextPath) {
		if (attachment == null) {
			return null;
		}
		return (includeContextPath ? getContextPath() : "") +
				attachment.getUrlPath();
	}

	/**
	 * Returns all of the latest versions of the attachments on the page,
	 * sorted by name.
	 */
	public static List<Attachment> getAttachments(AbstractPage abstractPage) {
		@SuppressWarnings("deprecation")
		List<Attachment> attachments =
			getAttachmentManager().getLatestVersionsOfAttachments(getCurrent(abstractPage));
		Collections.sort(attachments, new AttachmentNameComparator());
		return attachments;
	}

	/**
	 * The bandanaManager is used to stored data in Bandana, which is
	 * Confluence's KVP Service for persistent storage.
	 */
	public static BandanaManager getBandanaManager() {
		return ((BandanaManager) ContainerManager
				.getComponent("bandanaManager"));
	}

	/**
	 * Gets the base URL of the current Confluence instance as found in the
	 * administration settings.
	 */
	public static String getBaseUrl() {
		return GeneralUtil.getGlobalSettings().getBaseUrl();
	}

	/**
	 * Returns the blog post in the given space with the given title for the
	 * given date.
	 */
	public static BlogPost getBlogPost(
			String spaceKey, String pageTitle, Calendar day) {
		return getPageManager().getBlogPost(spaceKey, pageTitle, day);
	}

	/**
	 * Returns the blog post in the given space with the given title for the
	 * given date.
	 */
	public static BlogPost getBlogPost(
			String spaceKey, String pageTitle, Date date) {
		return getBlogPost(spaceKey, pageTitle, BlogPost.toCalendar(date));
	}

	/**
	 * Returns the body converted to storage format, using
	 * getVersionForUserRequest() for pages and blog posts.
	 */
	@SuppressWarnings("deprecation")
	public static String getBodyAsString(ContentEntityObject ceo) {
		if (ceo instanceof AbstractPage) {
			ceo = getVersionForUserRequest(ceo);
		}
		return (ceo == null) ? "" :
				getXhtmlContent().convertWikiBodyToStorage(ceo)
						.getBodyAsString();
	}

	/**
	 * Gets the bodyAsStringWithoutMarkup of the content entity object. It
	 * extracts the text data from PDF files.
	 */
	public static String getBodyPlainText(ContentEntityObject ceo) {
		if (ceo instanceof AbstractPage) {
			return ((AbstractPage) ceo).getBodyAsStringWithoutMarkup();
		} else if (ceo instanceof Comment) {
			return ((Comment) ceo).getBodyAsStringWithoutMarkup();
		} else if (ceo instanceof Attachment) {
			Attachment attachment = ((Attachment) ceo);
			return (isPdf(attachment)) ?
					extractTextFromPdf(attachment) :
					extractText(attachment);
		}
		return "";
	}

	public static boolean getBooleanData(String aKey, AbstractPage abstractPage) {
		return BravelixBoolean.booleanValue(getContentPropertyManager()
				.getTextProperty(abstractPage, aKey));
	}

	public static boolean getBooleanData(String aKey, Draft aDraft) {
		return BravelixBoolean.booleanValue(getContentPropertyManager()
				.getTextProperty(aDraft, aKey));
	}

	/**
	 * Returns the Confluence bootstrapManager.
	 */
	public static BootstrapManager getBootstrapManager() {
		return (BootstrapManager) ContainerManager
				.getComponent("bootstrapManager");
	}

	public static CacheManager getCacheManager() {
		return (CacheManager) ContainerManager.getComponent("cacheManager");
	}

	public static ClusterManager getClusterManager() {
		return (ClusterManager) ContainerManager.getComponent("clusterManager");
	}

	/**
	 * Returns the Comala service from the bravelixCore velocity bridge, or null
	 * if the bridge is not available.
	 */
	public static Comala getComala() {
		Object bridge = MacroUtils.defaultVelocityContext()
				.get("bravelixCore");
		return (bridge == null || !(bridge instanceof BravelixCoreVelocityBridge)) ?
				null :
				((BravelixCoreVelocityBridge) bridge).getComala();
	}

	public static String getComment(Attachment attachment) {
		return attachment.getComment();
	}

	/**
	 * Returns the comment with the specified ID.
	 */
	public static Comment getComment(String commentIdString) {
		return getComment(BravelixNumber.longValue(commentIdString));
	}

	/**
	 * Returns the comment with the specified ID.
	 */
	public static Comment getComment(long commentId) {
		return getCommentManager().getComment(commentId);
	}

	public static CommentManager getCommentManager() {
		return (CommentManager) ContainerManager.getComponent("commentManager");
	}

	public static CommentService getCommentService() {
		return (CommentService) ContainerManager
				.getComponent("commentService");
	}

	/**
	 * Gets all comments on the given page.
	 */
	@SuppressWarnings("unchecked")
	public static List<Comment> getComments(AbstractPage abstractPage) {
		return getCommentManager()
				.getPageComments(abstractPage.getId(), new Date(0));
	}

	/**
	 * Returns the Confluence access manager.
	 */
	public static ConfluenceAccessManager getConfluenceAccessManager() {
		return (ConfluenceAccessManager) ContainerManager
				.getComponent("confluenceAccessManager");
	}

	/**
	 * Get build date of Confluence as a Java date object.
	 */
	public static Date getConfluenceBuildDate() {
		return GeneralUtil.getBuildDate();
	}

	/**
	 * Returns the build date of Confluence as a string.
	 */
	public static String getConfluenceBuildDateString() {
		return GeneralUtil.getBuildDateString();
	}

	/**
	 * Returns the build number of Confluence.
	 */
	public static String getConfluenceBuildNumber() {
		return GeneralUtil.getBuildNumber();
	}

	public static Group getConfluenceGroup(String groupName)
			throws EntityException {
		return getGroupManager().getGroup(groupName);
	}

	/**
	 * Returns the Confluence home directory as a string.
	 */
	public static String getConfluenceHome() {
		return getConfluenceHomeDirectory().getPath();
	}

	/**
	 * Returns the Confluence home directory as a File object.
	 */
	public static File getConfluenceHomeDirectory() {
		return (getBootstrapManager().getProperty("confluence.cluster.home") !=
				null) ?
						getBootstrapManager().getSharedHome() :
						getBootstrapManager().getLocalHome();
	}

	/**
	 * Returns the real path of the web application root, or an empty string
	 * if it cannot be determined.
	 */
	public static String getConfluenceInstallLocation() {
		String path = "";
		try {
			path = ServletActionContext.getServletContext()
					.getRealPath("/");

		} catch (Exception ex) {
			// Fall back to an empty string.
		}
		return path;
	}

	/**
	 * Returns the current Confluence user.
	 */
	public static ConfluenceUser getConfluenceUser() {
		return AuthenticatedUserThreadLocal.get();
	}

	/**
	 * Find a Confluence user by the given username.
	 */
	public static ConfluenceUser getConfluenceUser(String username) {
		return getUserAccessor().getUserByName(username);
	}

	public static ConfluenceUser getConfluenceUser(UserKey userKey) {
		return getUserAccessor().getExistingUserByKey(userKey);
	}

	public static ConfluenceUser getConfluenceUserByUserKey(
			String userKeyString) {
		return getConfluenceUser(getUserKey(userKeyString));
	}

	/**
	 * Get version of running Confluence.
	 */
	public static String getConfluenceVersionNumber() {
		return GeneralUtil.getVersionNumber();
	}

	/**
	 * Returns a Confluence content entity by its ID.
	 */
	public static ContentEntityObject getContentEntity(long id) {
		return getContentEntityManager().getById(id);
	}

	/**
	 * Returns a Confluence content entity by its ID.
	 */
	public static ContentEntityObject getContentEntity(String ceoIdAsString) {
		try {
			return getContentEntity(Long.parseLong(ceoIdAsString));

		} catch (NumberFormatException ex) {
			return null;
		}
	}

	public static ContentEntityManager getContentEntityManager() {
		return (ContentEntityManager) ContainerManager
				.getComponent("contentEntityManager");
	}

	/**
	 * Returns the ID of the unique handle
	 */
	public static String getContentId(Handle handle) {
		return getContentId(handle.toString());

	}

	/**
	 * Returns the ID of the unique handle
	 */
	public static String getContentId(String handleString) {
		return (handleString.indexOf("-") == -1) ?
				null :
				handleString.split("-")[1];
	}

	public static ContentPermissionManager getContentPermissionManager() {
		return (ContentPermissionManager) ContainerManager
				.getComponent("contentPermissionManager");
	}

	public static ContentPropertyManager getContentPropertyManager() {
		return (ContentPropertyManager) ContainerManager
				.getComponent("contentPropertyManager");
	}

	public static ContentPropertyService getContentPropertyService() {
		return (ContentPropertyService) ContainerManager
				.getComponent("contentPropertyService");
	}

	public static BravelixList<String> getContentPropertyList(ContentEntityObject ceo, String key) {
		JsonString jsonString = getContentPropertyRaw(ceo, key);
		if (jsonString == null) {
			return new BravelixList<String>();
		}
		JSONArray jsonArray = new JSONArray(jsonString.getValue()); 
		return new BravelixList<String>(jsonArray.strings());
	}
	
	public static JsonString getContentPropertyRaw(ContentEntityObject ceo, String key) {
		if (ceo == null || !BravelixString.isSet(key)) {
			return null;
		}		
		ContentId apiPageId = ContentId.of(ContentType.PAGE, ceo.getId());
		Option<JsonContentProperty> foundPropertyOpt =
			getContentPropertyService().find()
				.withContentId(apiPageId)
				.withPropertyKey(key)
				.fetchOne();
		if (!foundPropertyOpt.isDefined()) {
			return null;
		}
		JsonContentProperty foundProperty = foundPropertyOpt.get();
		return foundProperty.getValue();
	}
	
	public static String getContentPropertyString(ContentEntityObject ceo, String key) {
		JsonString jsonString = getContentPropertyRaw(ceo, key);
		return (jsonString == null) ? null : jsonString.getValue();
	}

	public static ContentService getContentService() {
		return (ContentService) ContainerManager
				.getComponent("contentService");
	}

	public static ContentUiSupport getContentUiSupport() {
		return (ContentUiSupport) ContainerManager
				.getComponent("contentUiSupport");
	}

	public static String getContextPath() {
		return getBootstrapManager().getWebAppContextPath();
	}

	/**
	 * Gets the context in which to convert content. Without a page, the site
	 * home page is used, and failing that, any page found.
	 */
	public static ConversionContext getConversionContext(AbstractPage abstractPage) {
		AbstractPage contextPage = (abstractPage == null) ? getSiteHomePage() : abstractPage;
		if (contextPage == null) {
			contextPage = findAnyPage();
		}
		return new DefaultConversionContext(
			(contextPage == null) ? null : contextPage.toPageContext());
	}

	/**
	 * Returns the cookie with given name.
	 */
	public static Cookie getCookie(String cookieKey) {
		for (Cookie cookie : getCookies()) {
			if ((cookie != null) &&
					(cookie.getName() != null) &&
					cookie.getName().equals(cookieKey)) {
				return cookie;
			}
		}
		return null;
	}

	/**
	 * Converts the cookies from an array into a map.
	 */
	public static Map<String, String> getCookieMap() {
		Map<String, String> cookies = new HashMap<String, String>();
		for (Cookie cookie : getCookies()) {
			cookies.put(cookie.getName(), cookie.getValue());
		}
		return cookies;
	}

	/**
	 * Returns the cookie value for the given key.
	 */
	public static String getCookieValue(String cookieKey) {
		Cookie cookie = getCookie(cookieKey);
		return (cookie == null) ? null : cookie.getValue();
	}

	/**
	 * Get all of the cookies sent with this request.
	 */
	public static Cookie[] getCookies() {
		Cookie[] cookies = getServletRequest().getCookies();
		return (cookies == null) ? new Cookie[0] : cookies;
	}

	/**
	 * Returns the creation date of the contentEntityObject.
	 */
	public static Date getCreationDate(ContentEntityObject ceo) {
		return ceo.getCreationDate();
	}

	/**
	 * Returns the current version of a page or blog post.
	 */
	public static AbstractPage getCurrent(AbstractPage abstractPage) {
		if (abstractPage == null) {
			return null;
		}
		return (AbstractPage) abstractPage.getLatestVersion();
	}

	/**
	 * Gets the current version number of the abstractPage.
	 */
	public static int getCurrentVersionNumber(AbstractPage abstractPage) {
		AbstractPage current = getCurrent(abstractPage);
		return (current == null) ? 0 : current.getVersion();
	}

	public static DarkFeaturesManager getDarkFeaturesManager() {
		return (DarkFeaturesManager) ContainerManager
				.getComponent("darkFeaturesManager");
	}

	@SuppressWarnings("deprecation")
	public static DateFormatter getDateFormatter(TimeZone timeZone) {
		return new DateFormatter(
				timeZone,
				getFormatSettingsManager(),
				getLocaleManager());
	}

	public static List<Page> getDescendants(Page aPage) {
		if (aPage == null) {
			return new ArrayList<Page>();
		}
		return getPageManager().getDescendants(aPage);
	}

	/**
	 * Returns the developer mode properties.
	 */
	public static Map<String, String> getDeveloperModeProperties() {
		return developerModeProperties;
	}

	/**
	 * Returns the directory that contains the external development mode file.
	 */
	public static File getDeveloperModePropertiesLocation() {
		return new File(new File(ExternalDevelopmentMode.externalFileLocation())
				.getParent());
	}

	/**
	 * Returns the name of the domain used in the current request, or an empty
	 * string if there is no request.
	 */
	public static String getDomainName() {
		return (getServletRequest() == null) ?
				"" :
				getServletRequest().getServerName();
	}

	/**
	 * Returns the Confluence draftDao interface.
	 */
	public static DraftDao getDraftDao() {
		return (DraftDao) ContainerManager.getComponent("draftDao");
	}

	/**
	 * Returns the Confluence draftManager interface.
	 */
	public static DraftManager getDraftManager() {
		return (DraftManager) ContainerManager.getComponent("draftManager");
	}

	public static String getEditPermissionsGroupString(AbstractPage abstractPage) {
		return StringUtils.join(
			GeneralUtil.escapeCommas(getEditPermissionsGroups(abstractPage)).iterator(),
			", ");
	}

	/**
	 * Returns the groups allowed to edit the page.
	 */
	public static List<String> getEditPermissionsGroups(AbstractPage abstractPage) {
		if (abstractPage.hasPermissions("Edit")) {
			ContentPermissionSet permissions = abstractPage
					.getContentPermissionSet("Edit");
			return permissions.getGroupNames();
		}
		return new ArrayList<String>();
	}

	public static String getEditPermissionsUserString(AbstractPage abstractPage) {
		if (abstractPage.hasPermissions("Edit")) {
			ContentPermissionSet permissions = abstractPage
					.getContentPermissionSet("Edit");
			return StringUtils.join(
				GeneralUtil.escapeCommas(permissions.getUserNames()).iterator(),
				", ");
		}
		return null;
	}

}
