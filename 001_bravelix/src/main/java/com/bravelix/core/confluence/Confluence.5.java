package com.bravelix.core.confluence;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.confluence.core.ConfluencePropertySetManager;
import com.atlassian.confluence.core.ConfluenceSidManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.templates.PageTemplateManager;
import com.atlassian.confluence.search.service.PredefinedSearchBuilder;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.PersonalInformation;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.web.context.HttpContext;
import com.atlassian.confluence.web.context.StaticHttpContext;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.mail.MailException;
import com.atlassian.mail.MailFactory;
import com.atlassian.mail.server.SMTPMailServer;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.osgi.container.OsgiContainerManager;
import com.atlassian.plugin.webresource.PluginResourceLocator;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.links.GenericLinkParser;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;
import com.bravelix.comalaworkflowsservice.Comala;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixBoolean;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixString;
import com.bravelix.core.util.DocumentIdentifierPageTitleComparator;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.webwork.ServletActionContext;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.SessionFactory;

public class Confluence {

	public static AbstractPage getPage(Attachment anAttachment) {
		ContentEntityObject ceo = anAttachment.getContainer();
		return ceo instanceof AbstractPage ? (AbstractPage) ceo : null;
	}

	public static AbstractPage getPage(Comment aComment) {
		ContentEntityObject owner = aComment.getContainer();
		return (owner instanceof AbstractPage ? (AbstractPage) owner : null);
	}

	public static Page getPage(String aSpaceKey, String aPageTitle) {
		return BravelixString.isSet(aPageTitle) ? getPageManager().getPage(
				aSpaceKey, aPageTitle) : null;
	}

	public static Page getPage(Space aSpace, String aPageTitle) {
		return aSpace == null ? null : getPage(aSpace.getKey(), aPageTitle);
	}

	public static long getPageCount(Space space) {
		return Confluence.getSpaceManager().findPageTotal(space);
	}

	public static ContentPermissionSet getPageEditRestrictions(
			AbstractPage abstractPage) {
		return (abstractPage == null) ? null : abstractPage
				.getContentPermissionSet("Edit");
	}

	public static AbstractPage getPageForUrl(String url) {
		int index = url.indexOf(getBaseUrl());
		if (index != (-1)) {
			url = url.substring(getBaseUrl().length() + 1);
		}
		index = url.indexOf(getContextPath());
		if ((getContextPath().length() > 0) && (index != (-1))) {
			url = url.substring(getContextPath().length() + 1);
		}
		if (getBaseUrl().equals(url) || getBaseUrl().equals(url + "/")) {
			return getSiteHomePage();
		}

		// Drop any anchor before parsing
		//
		url = BravelixString.split(url, "#").first();
		if (url.contains("pages/viewpage.action?pageId=")) {
			StringTokenizer tokenizer = new StringTokenizer(url, "=");
			if (tokenizer.countTokens() != 2) {
				return null;
			}
			tokenizer.nextToken(); // Skip page URL
			String pageId = tokenizer.nextToken();
			return getPageOrBlogPost(pageId);
		}

		StringTokenizer tokenizer = new StringTokenizer(url, "/");
		int tokenCount = tokenizer.countTokens();
		if (tokenCount == 0) {
			return null;
		}
		String display = tokenizer.nextToken();
		if (!display.equals("display")) {
			return null;
		}

		AbstractPage abstractPage = null;
		if (tokenCount == 2) {

			// Note: Uses spaces home page, if page title is missing.
			String spaceKey = tokenizer.nextToken();
			abstractPage = getSpaceHomePage(spaceKey);
		}
		else if (tokenCount == 3) {
			String spaceKey = tokenizer.nextToken();
			String pageTitle = tokenizer.nextToken();
			pageTitle = GeneralUtil.urlDecode(pageTitle);
			abstractPage = getPage(spaceKey, pageTitle);
		}
		else if (tokenCount == 6) {
			String spaceKey = tokenizer.nextToken();
			int year = BravelixNumber.integerValue(tokenizer.nextToken());
			int month = BravelixNumber.integerValue(tokenizer.nextToken());
			int day = BravelixNumber.integerValue(tokenizer.nextToken());
			String pageTitle = tokenizer.nextToken();
			pageTitle = GeneralUtil.urlDecode(pageTitle);
			Calendar calendar = BravelixDate.getCalendar(year, month, day);
			abstractPage = getBlogPost(spaceKey, pageTitle, calendar);
		}
		return abstractPage;
	}

	public static Page getPageFromSpaceKeyAndTitle(String spaceKeyAndTitle) {
		if (!BravelixString.isSet(spaceKeyAndTitle)) {
			return null;
		}
		GenericLinkParser link = parseLink(spaceKeyAndTitle);
		String spaceKey = link.getSpaceKey();
		if (spaceKey == null) {
			return null;
		}
		String title = link.getDestinationTitle();
		if (title == null) {

			// User may be linking to the space home page
			//
			return getSpaceHomePage(spaceKey);
		}
		return getPage(spaceKey, title);
	}

	public static String getPageId(SearchResult searchResult) {
		if (!"page".equals(searchResult.getType())
				&& !"blogpost".equals(searchResult.getType())) {
			return null;
		}
		return getContentId(searchResult.getHandle());
	}

	public static String getPageLinkHTML(final AbstractPage abstractPage) {
		StringBuilder builder = new StringBuilder();
		builder.append("<a href='");
		builder.append(getPageURL(abstractPage));
		builder.append("'>");
		builder.append(GeneralUtil.htmlEncode(abstractPage.getTitle()));
		builder.append("</a>");
		return builder.toString();
	}

	public static JSONArray getPageMetadata(AbstractPage fromPage,
			List<String> patterns) {
		JSONArray metadata = new JSONArray();
		PropertySet propertySet = getPropertySetManager().getPropertySet(
				fromPage);
		for (Object keyObject : propertySet.getKeys()) {
			if (!BravelixString.matchesAnyPattern(keyObject, patterns)) {
				continue;
			}
			String key = (String) keyObject;
			JSONObject property = new JSONObject();
			property.put("key", key);
			switch (propertySet.getType(key)) {
				case PropertySet.STRING:
					property.put("value", propertySet.getString(key));
					property.put("type", "string");
					break;
				case PropertySet.TEXT:
					property.put("value", propertySet.getText(key));
					property.put("type", "text");
					break;
				default:
					BravelixLog
							.logWarning("Found page property: "
									+ key
									+ " of unknown type: "
									+ propertySet.getType(key)
									+ " when collecting metadata from "
									+ fromPage);
					continue;
			}
			metadata.put(property);
		}
		return metadata;
	}

	public static PageManager getPageManager() {
		return (PageManager) ContainerManager.getComponent("pageManager");
	}

	public static AbstractPage getPageOrBlogPost(long pageId) {
		return (AbstractPage) getPageManager().getById(pageId);
	}

	public static AbstractPage getPageOrBlogPost(String pageIdAsString) {
		try {
			return getPageOrBlogPost(Long.parseLong(pageIdAsString));
		}
		catch (NumberFormatException ex) {

			// Return null if the page ID is not a number.
			//
			return null;
		}
	}

	public static AbstractPage getPageOrBlogPost(SearchResult searchResult) {
		String pageIdAsString = getPageId((searchResult));
		return getPageOrBlogPost(pageIdAsString);
	}

	public static PageTemplateManager getPageTemplateManager() {
		return (PageTemplateManager) ContainerManager
				.getComponent("pageTemplateManager");
	}

	public static String getPageURL(AbstractPage abstractPage) {
		return getPageURL(abstractPage, true);
	}

	public static String getPageURL(AbstractPage abstractPage,
			boolean includeContextPath) {
		if (abstractPage == null) {
			return null;
		}
		return (includeContextPath ? getContextPath() : "")
				+ abstractPage.getUrlPath();
	}

	public static String getPageURL(long pageId) {
		return getPageURL(pageId, true);
	}

	public static String getPageURL(long pageId, boolean includeContextPath) {
		return getPageURL(getPageOrBlogPost(pageId), includeContextPath);
	}

	public static String getPageURL(String pageIdAsString) {
		return getPageURL(pageIdAsString, true);
	}

	public static String getPageURL(String pageIdAsString,
			boolean includeContextPath) {
		return getPageURL(getPageOrBlogPost(pageIdAsString), includeContextPath);
	}

	public static String getPageURLWithParameters(AbstractPage abstractPage,
			String paramString, boolean includeContextPath) {
		if (abstractPage == null) {
			return null;
		}
		String url = (includeContextPath ? getContextPath() : "")
				+ abstractPage.getUrlPath();
		return GeneralUtil.appendAmpersandOrQuestionMark(url) + paramString;
	}

	public static String getPageURLWithParameters(AbstractPage abstractPage,
			String paramString) {
		return getPageURLWithParameters(abstractPage, paramString, true);
	}

	public static String getPageURLWithParameters(long pageId,
			String paramString) {
		return getPageURLWithParameters(getPageOrBlogPost(pageId), paramString);
	}

	public static ContentEntityObject getPageVersion(ContentEntityObject ceo,
			int version) {
		return ceo == null ? null : getPageManager()
				.getOtherVersion(ceo, version);
	}

	public static ContentPermissionSet getPageViewRestrictions(
			AbstractPage abstractPage) {
		return (abstractPage == null) ? null : abstractPage
				.getContentPermissionSet("View");
	}

	public static SettingsManager getPageViewSettingsManager() {
		return (SettingsManager) ContainerManager
				.getComponent("settingsManager");
	}

	public static Page getParent(Page aPage) {
		return (aPage == null) ? null : aPage.getParent();
	}

	public static PermissionManager getPermissionManager() {
		return (PermissionManager) ContainerManager
				.getComponent("permissionManager");
	}

	public static List<Page> getPermittedChildren(Page aPage) {
		if (!getPermissionManager().hasPermission(getConfluenceUser(),
				Permission.VIEW, aPage)) {
			return Collections.emptyList();
		}
		List<Page> result = getContentPermissionManager()
				.getPermittedChildren(aPage, getConfluenceUser());
		Collections.sort(result, new DocumentIdentifierPageTitleComparator());
		return result;
	}

	public static List<Page> getPermittedChildren(final Space aSpace) {
		if (!getPermissionManager().hasPermission(getConfluenceUser(),
				Permission.VIEW, aSpace)) {
			return Collections.emptyList();
		}
		List<Page> topPages = getPageManager().getTopLevelPages(aSpace);
		ArrayList<Page> result = new ArrayList<Page>(topPages.size());
		ContentPermissionManager permissionManager = getContentPermissionManager();
		for (Page page : topPages) {
			if (permissionManager.hasContentLevelPermission(
					getConfluenceUser(), "View",
					page)) {
				result.add(page);
			}
		}
		return result;
	}

	public static BravelixList<Space> getPermittedSpacesInCategories(
			List<String> includeLabelNames, List<String> excludeLabelNames,
			boolean permittedForCurrentUser) {
		if (includeLabelNames == null) {
			return new BravelixList<Space>();
		}
		List<Label> includeLabels = getSpaceLabels(includeLabelNames);
		SpacesQuery.Builder query = SpacesQuery.newQuery().withLabels(
				includeLabels);
		if (permittedForCurrentUser) {
			query = query.forUser(getConfluenceUser());
		}
		BravelixList<Space> spaces = new BravelixList<Space>(getSpaceManager()
				.getAllSpaces(query.build()));
		spaces.removeAll(getPermittedSpacesInCategories(excludeLabelNames,
				null, permittedForCurrentUser));
		return spaces;
	}

	public static BravelixList<Space> getPermittedSpacesInCategory(
			String labelName, boolean permittedForCurrentUser) {
		List<String> labelNames = new ArrayList<String>(1);
		labelNames.add(labelName);
		return getPermittedSpacesInCategories(labelNames, null,
				permittedForCurrentUser);
	}

	public static Label getPersonalFavoriteLabel() {
		return new Label("favourite", Namespace.PERSONAL,
				getConfluenceUser());
	}

	public static PersonalInformation getPersonalInformation() {
		return getPersonalInformation(getConfluenceUser());
	}

	public static PersonalInformation getPersonalInformation(User aUser) {
		return getPersonalInformationManager().getOrCreatePersonalInformation(
				aUser);
	}

	public static boolean getPersonalInformationBooleanProperty(String aKey) {
		return getPersonalInformationBooleanProperty(getConfluenceUser(), aKey);
	}

	public static boolean getPersonalInformationBooleanProperty(User aUser,
			String aKey) {
		return aUser == null ? false : BravelixBoolean
				.booleanValue(getContentPropertyManager().getTextProperty(
						getPersonalInformation(aUser), aKey));
	}

	public static PersonalInformationManager getPersonalInformationManager() {
		return (PersonalInformationManager) ContainerManager
				.getComponent("personalInformationManager");
	}

	public static String getPersonalInformationTextProperty(String aKey) {
		return getPersonalInformationTextProperty(getConfluenceUser(), aKey);
	}

	public static String getPersonalInformationTextProperty(User aUser,
			String aKey) {
		return aUser == null ? null : getContentPropertyManager()
				.getTextProperty(getPersonalInformation(aUser), aKey);
	}

	public static Space getPersonalSpace(User aUser) {
		return getSpace(getPersonalSpaceKey(aUser));
	}

	public static String getPersonalSpaceKey(User aUser) {
		return "~" + aUser.getName();
	}

	public static PluginAccessor getPluginAccessor() {
		return (PluginAccessor) ContainerManager.getComponent("pluginAccessor");
	}

	public static PluginResourceLocator getPluginResourceLocator() {
		return (PluginResourceLocator) ContainerManager
				.getComponent("pluginResourceLocator");
	}

	public static PredefinedSearchBuilder getPredefinedSearchBuilder() {
		return (PredefinedSearchBuilder) ContainerManager
				.getComponent("predefinedSearchBuilder");
	}

	public static AbstractPage getPreviousVersion(AbstractPage abstractPage) {
		if (abstractPage == null) {
			return null;
		}
		return (AbstractPage) getPageManager().getPreviousVersion(abstractPage);
	}

	public static Comment getPreviousVersion(Comment comment) {
		if (comment == null) {
			return null;
		}
		return (Comment) getContentEntityManager().getPreviousVersion(comment);
	}

	public static int getPreviousVersionNumber(AbstractPage abstractPage) {
		AbstractPage previous = getPreviousVersion(abstractPage);
		return previous == null ? 0 : previous.getVersion();
	}

	public static ProfilePictureInfo getProfilePictureInfo() {
		return getProfilePictureInfo(getConfluenceUser());
	}

	public static ProfilePictureInfo getProfilePictureInfo(ConfluenceUser aUser) {
		return getUserAccessor().getUserProfilePicture(aUser);
	}

	public static ConfluencePropertySetManager getPropertySetManager() {
		return (ConfluencePropertySetManager) ContainerManager
				.getComponent("propertySetManager");
	}

	/**
	 * Returns the given version unchanged.
	 */
	private static ContentEntityObject getPublishedBravelixContentFlowVersion(
			ContentEntityObject ceo) {
		return ceo;
	}

	/**
	 * Returns the version Comala reports as published, the given version if
	 * Comala is not available, or null if there is no published version.
	 */
	private static ContentEntityObject getPublishedComalaWorkflowsVersion(
			ContentEntityObject ceo) {
		Comala comala = getComala();
		if (comala == null) {
			return ceo;
		}
		Integer version = comala.getPublishedVersion(ceo);
		return version == null ? null : getPageVersion(ceo, version);
	}

	@Deprecated
	public static String getRawData(String aKey, AbstractPage abstractPage) {
		return getContentPropertyManager().getTextProperty(abstractPage, aKey);
	}

	@Deprecated
	public static String getRawData(String aKey, Draft aDraft) {
		return getContentPropertyManager().getTextProperty(aDraft, aKey);
	}

	public static String getRemoteAddressFromHttpRequest() {
		HttpServletRequest httpServletRequest = getServletRequest();
		return httpServletRequest == null ? null : httpServletRequest
				.getRemoteAddr();
	}

	public static RenderContext getRenderContext(AbstractPage abstractPage) {
		return getConversionContext(abstractPage).getPageContext();
	}

	public static SearchManager getSearchManager() {
		return (SearchManager) ContainerManager.getComponent("searchManager");
	}

	public static CQLSearchService getSearchService() {
		OsgiContainerManager osgiContainerManager = (OsgiContainerManager) ContainerManager
				.getComponent("osgiContainerManager");
		return (CQLSearchService) osgiContainerManager.getServiceTracker(
				CQLSearchService.class.getName()).getService();
	}

	public static String getServletPath() {
		HttpServletRequest httpServletRequest = getServletRequest();
		return httpServletRequest == null ? "" : httpServletRequest
				.getServletPath();
	}

	/**
	 * Get the HttpServletRequest that generated the page currently being
	 * rendered.
	 */
	public static HttpServletRequest getServletRequest() {
		HttpServletRequest request = ServletActionContext.getRequest();
		if (request == null) {

			// Outside a WebWork action, fall back to the static HTTP context.
			//
			HttpContext httpContext = new StaticHttpContext();
			request = httpContext
					.getRequest();
		}
		return request;
	}

	public static HttpSession getSession() {
		return getServletRequest().getSession();
	}

	public static SessionFactory getSessionFactory() {
		return (SessionFactory) ContainerManager.getComponent("sessionFactory");
	}

	public static SettingsManager getSettingsManager() {
		return (SettingsManager) ContainerManager
				.getComponent("settingsManager");
	}

	public static ConfluenceSidManager getSidManager() {
		return (ConfluenceSidManager) ContainerManager.getComponent("sidManager");
	}

	/**
	 * This returns the user's home space if it is set or the global home space
	 * if it is not. It returns null if the user wants dashboard.
	 */
	public static Page getSiteHomePage() {
		String userLanding = getUserHomeSpaceKey();
		if ("dashboard".equals(userLanding)) {

			// Use the dashboard
			//
			return null;
		}
		Space homeSpace = getSpace(userLanding);
		if (homeSpace != null) {
			return getSpaceHomePage(homeSpace);
		}
		return getSpaceHomePage(getSiteHomeSpaceKey());
	}

	public static String getSiteHomeSpaceKey() {
		return getGlobalSettings().getSiteHomePage();
	}

	public static String getSiteHomeUrl() {
		Page homePage = getSiteHomePage();
		return homePage != null ? homePage.getUrlPath()
				: "/dashboard.action";
	}

	public static String getSiteThemeKey() {
		return getThemeManager().getGlobalThemeKey();
	}

	public static String getSiteTitle() {
		return getGlobalSettings().getSiteTitle();
	}

	public static SMTPMailServer getSmtpMailServer() throws MailException {
		return MailFactory.getServerManager().getDefaultSMTPMailServer();
	}

	public static Space getSpace(AbstractPage aPage) {
		return aPage == null ? null : getCurrent(aPage).getSpace();
	}

	public static Space getSpace(AbstractLabelableEntityObject labellable) {
		if (labellable instanceof AbstractPage) {
			return getSpace((AbstractPage) labellable);
		}
		else if (labellable instanceof Attachment) {
			return getSpace(getPage((Attachment) labellable));
		}
		else if ((Object) labellable instanceof Comment) {
			return getSpace(getPage((Comment) (Object) labellable));
		}
		return null;
	}

	public static Space getSpace(long id) {
		return getSpaceManager().getSpace(id);
	}

	public static Space getSpace(String aSpaceKey) {
		return getSpaceManager().getSpace(aSpaceKey);
	}

	public static List<Label> getSpaceCategories() {
		return getLabelManager().getTeamLabels();
	}

	public static List<String> getSpaceCategoriesAsStrings() {
		List<String> labelNames = new ArrayList<String>();
		for (Label label : getSpaceCategories()) {
			labelNames.add(label.getName());
		}
		return labelNames;
	}

	public static String getSpaceDescription(String spaceKey) {
		Space space = getSpace(spaceKey);
		return (space == null) ? null : space.getDescription().getBodyAsString();
	}

	public static Page getSpaceHomePage(AbstractPage abstractPage) {
		return getSpaceHomePage(getSpace(abstractPage));
	}

	public static Page getSpaceHomePage(Space aSpace) {
		return (aSpace != null) ? aSpace.getHomePage() : null;
	}

	public static Page getSpaceHomePage(long id) {
		return getSpaceHomePage(getSpace(id));
	}

	public static Page getSpaceHomePage(String spaceKey) {
		return getSpaceHomePage(getSpace(spaceKey));
	}
}
