package com.bravelix.core.confluence;
import com.atlassian.bonnie.Handle;
import com.atlassian.bonnie.ILuceneConnection;
import com.atlassian.confluence.content.render.xhtml.FormatConverter;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.editor.EditorConverter;
import com.atlassian.confluence.content.render.xhtml.editor.macro.MacroParameterTypeParser;
import com.atlassian.confluence.content.render.xhtml.links.OutgoingLinksExtractor;
import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.diff.Differ;
import com.atlassian.confluence.importexport.ImportExportManager;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.persistence.dao.LabelDao;
import com.atlassian.confluence.languages.LanguageManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.like.LikeManager;
import com.atlassian.confluence.links.LinkManager;
import com.atlassian.confluence.links.OutgoingLink;
import com.atlassian.confluence.macro.browser.MacroBrowserManager;
import com.atlassian.confluence.mail.notification.NotificationManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.FileUploadManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.actions.beans.PageIncomingLinks;
import com.atlassian.confluence.pages.templates.PageTemplate;
import com.atlassian.confluence.renderer.WikiRenderException;
import com.atlassian.confluence.search.lucene.ConfluenceIndexManager;
import com.atlassian.confluence.search.lucene.tasks.IndexTaskFactory;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.security.GateKeeper;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.security.login.LoginManager;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.AttachmentNameComparator;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.LabelUtil;
import com.atlassian.confluence.util.diffs.MergerManager;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.renderer.links.LinkResolver;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.atlassian.user.search.page.Pager;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixSize2D;
import com.bravelix.core.util.BravelixString;
import com.bravelix.core.util.SpaceLabelsCache;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

public class Confluence {

	public static Renderer getEditRenderer() {
		return (Renderer) ContainerManager.getComponent("editRenderer");
	}

	public static EditorConverter getEditorConverter() {
		return (EditorConverter) ContainerManager.getComponent("editConverter");
	}

	/**
	 * Takes a search result handle, and returns the corresponding entity.
	 */
	public static ConfluenceEntityObject getEntityFor(Handle handle) {
		return getEntityFor(handle.toString());
	}

	/**
	 * Takes a search result, and returns the corresponding entity. The search
	 * result contains the object type and id.
	 */
	public static ConfluenceEntityObject getEntityFor(SearchResult searchResult) {
		return getEntityFor(searchResult.getHandle());
	}

	/**
	 * The handle string is the entity's class name and its id, joined by a
	 * dash.
	 */
	public static ConfluenceEntityObject getEntityFor(String handleString) {
		if (handleString.indexOf("-") == -1) {
			return null;
		}
		BravelixList bits = new BravelixList(BravelixString.split(handleString, "-"));
		String type = (String) bits.first();
		String id = (String) bits.last();
		if (Page.class.getName().equals(type)
				|| BlogPost.class.getName().equals(type)) {
			return getPageOrBlogPost(id);
		}
		else if (Attachment.class.getName().equals(type)) {
			return getAttachment(id);
		}
		else if (Comment.class.getName().equals(type)) {
			return getComment(id);
		}
		return null;
	}

	public static ConfluenceEntityObject getEntityFor(String contentType,
			String contentIdString) {
		return getEntityFor(contentType, BravelixNumber.longValue(contentIdString));
	}

	public static ConfluenceEntityObject getEntityFor(String contentType,
			long contentId) {
		if ("page".equals(contentType) || "blogpost".equals(contentType)) {
			return getPageOrBlogPost(contentId);
		}
		else if ("attachment".equals(contentType)) {
			return getAttachment(contentId);
		}
		else if ("comment".equals(contentType)) {
			return getComment(contentId);
		}
		return null;
	}

	public static EventPublisher getEventPublisher() {
		return (EventPublisher) ContainerManager.getComponent("eventPublisher");
	}

	/**
	 * Renders the body of the page's first excerpt macro, falling back to the
	 * page's own excerpt.
	 */
    public static String getExcerpt(AbstractPage abstractPage) {
		try {
			if (MacroParser.hasMacro(abstractPage, "excerpt")) {
				return render(MacroParser.firstMacro(abstractPage, "excerpt")
						.getBodyText(), abstractPage);
			}
		}
		catch (XhtmlException ex) {
			BravelixLog.logError("Failed to extract excerpt from " + abstractPage,
					ex);
		}
		return abstractPage.getExcerpt();
	}

	/**
	 * Get the list of permissions explicitly granted to anonymous for the space.
	 */
	public static List<String> getExplicitSpacePermissionsForAnonymousUsers(
			Space aSpace) {
		List<String> permissions = new ArrayList<String>();
		if (aSpace == null) {
			return permissions;
		}
		for (String type : SpacePermission.GENERIC_SPACE_PERMISSIONS) {
			if (hasSpacePermission(type, aSpace, null)) {
				permissions.add(type);
			}
		}
		return permissions;
	}

	/**
	 * Get the list of permissions explicitly granted to the group for the
	 * space.
	 */
	public static List<String> getExplicitSpacePermissionsForGroup(Space aSpace,
			Group aGroup) {
		List<String> permissions = new ArrayList<String>();
		if (aGroup == null || aSpace == null) {
			return permissions;
		}
		for (String type : SpacePermission.GENERIC_SPACE_PERMISSIONS) {
			if (hasSpacePermissionForGroup(type, aSpace, aGroup.getName())) {
				permissions.add(type);
			}
		}
		return permissions;
	}

	/**
	 * Get the list of permissions explicitly granted to the user for the
	 * space.
	 */
	public static List<String> getExplicitSpacePermissionsForUser(Space aSpace,
			ConfluenceUser aUser) {
		List<String> permissions = new ArrayList<String>();
		if (aUser == null || aSpace == null) {
			return permissions;
		}
		for (String type : SpacePermission.GENERIC_SPACE_PERMISSIONS) {
			if (Confluence.hasSpacePermission(type, aSpace, aUser)) {
				permissions.add(type);
			}
		}
		return permissions;
	}

	public static List<ContentEntityObject> getFavorites() {
		List favorites = getLabelManager().getContentForLabel(0, -1,
				getPersonalFavoriteLabel()).getList();
		return getPermissionManager().getPermittedEntities(getConfluenceUser(),
				Permission.VIEW, favorites);
	}

	public static FileUploadManager getFileUploadManager() {
		return (FileUploadManager) ContainerManager
				.getComponent("fileUploadManager");
	}

	public static ConfluenceUser getFirstMemberInGroup(String groupName)
			throws EntityException {
		Group group = Confluence.getGroup(groupName);
		if (groupName == null || group == null) {
			return null;
		}
		Pager pager = getGroupManager().getLocalMemberNames(group);
		if (pager.isEmpty()) {
			pager = getGroupManager().getExternalMemberNames(group);
		}
		Iterator iter = pager.iterator();
		return iter.hasNext() ? getConfluenceUser((String) iter.next()) : null;
	}

	public static FormatConverter getFormatConverter() {
		return (FormatConverter) ContainerManager
				.getComponent("formatConverter");
	}

	public static FormatSettingsManager getFormatSettingsManager() {
		return (FormatSettingsManager) ContainerManager
				.getComponent("formatSettingsManager");
	}

	public static GateKeeper getGateKeeper() {
		return (GateKeeper) ContainerManager.getComponent("gateKeeper");
	}

	public static Settings getGlobalSettings() {
	    return getPageViewSettingsManager() == null ? new Settings() : getPageViewSettingsManager().getGlobalSettings();
	}

	public static Group getGroup(String groupName) {
		try {
			return getGroupManager().getGroup(groupName);
		}
		catch (Exception e) {
		}
		return null;
	}

	public static GroupManager getGroupManager() {
		return (GroupManager) ContainerManager.getComponent("groupManager");
	}

	public static Iterable<User> getGroupMembers(String groupName) {
		return getGroupMembers(getGroup(groupName));
	}

	public static BravelixList<User> getGroupMembers(Group group) {
		BravelixList<User> members = new BravelixList<User>();
		if (group == null) {
			return members;
		}
		for (ConfluenceUser user : getUserAccessor().getMembers(group)) {
			members.add(user);
		}
		return members;
	}

	/**
	 * Get the list of group members, leaving out deactivated users unless
	 * includeDisabled is set.
	 */
	public static BravelixList<User> getGroupMembers(Group group,
			boolean includeDisabled) {
		BravelixList<User> groupUsers = new BravelixList<User>();
		for (User user : getGroupMembers(group)) {
			if (!includeDisabled && Confluence.isDeactivated(user)) {
				continue;
			}
			groupUsers.add(user);
		}
		return groupUsers;
	}

	public static List getGroupNames() {
		return getGroupNames(getConfluenceUser());
	}

	public static List getGroupNames(ConfluenceUser aUser) {
		return getUserAccessor().getGroupNames(aUser);
	}

	public static Collection<Group> getGroupsWithSpacePermissions(
			String spaceKey) {
		return getGroupsWithSpacePermissions(getSpace(spaceKey));
	}

	public static Collection<Group> getGroupsWithSpacePermissions(Space aSpace) {
		return getSpacePermissionManager().getGroupsWithPermissions(aSpace);
	}

	public static Differ getHtmlDiffer() {
		return (Differ) ContainerManager.getComponent("htmlDiffer");
	}

	/**
	 * Get array list of all http header names.
	 */
	public static List<String> getHttpRequestHeaderNames() {
		return hasServletRequest() ? Collections
				.list(getServletRequest().getHeaderNames())
				: new ArrayList<String>();
	}

	public static String getHttpRequestHeaderValue(String name) {
		return hasServletRequest() ? getServletRequest().getHeader(name)
				: null;
	}

	public static String getHttpRequestParameter(String key) {
		HttpServletRequest request = getServletRequest();
		return (request == null) ? null : request.getParameter(key);
	}

	public static Map getHttpRequestParameters() {
		HttpServletRequest request = getServletRequest();
		return (request == null) ? new HashMap() : request.getParameterMap();
	}

	public static String getHttpScheme() {
		HttpServletRequest request = getServletRequest();
		return request == null ? "http" : request.getScheme();
	}

	public static I18NBeanFactory getI18NBeanFactory() {
		return (I18NBeanFactory) ContainerManager
				.getComponent("i18NBeanFactory");
	}

	public static I18NBean getI18n() {
		return GeneralUtil.getI18n();
	}

	public static I18NBean getI18n(User aUser) {
		return getI18NBeanFactory().getI18NBean(
				getLocaleManager().getLocale(aUser));
	}

	public static Attachment getImageAttachment(AbstractPage abstractPage,
			String imageName) {
		if (abstractPage == null) {
			return null;
		}
		Attachment attachment = getAttachment(abstractPage, BravelixFile
				.fileWithExtension(imageName, "png"));
		if (attachment == null) {
			attachment = getAttachment(abstractPage, BravelixFile
					.fileWithExtension(imageName, "gif"));
		}
		if (attachment == null) {
			attachment = getAttachment(abstractPage, BravelixFile
					.fileWithExtension(imageName, "jpg"));
		}
		return attachment;
	}

	public static String getImageAttachmentDownloadPath(Attachment attachment) {
		return getImageAttachmentDownloadPath(attachment, false);
	}

	public static String getImageAttachmentDownloadPath(Attachment attachment,
			boolean ignoreThumbnails) {
		if (attachment == null) {
			return "";
		}
		String downloadPath = getContextPath() + attachment.getDownloadPath();
		return (ignoreThumbnails) ? downloadPath
				: attachmentImageThumbnailDownloadPath(downloadPath);
	}

	public static List<String> getImageAttachmentNames(
			AbstractPage abstractPage) {
		List<String> names = new ArrayList<String>();
		if (abstractPage == null) {
			return names;
		}
		for (Attachment attachment : getImageAttachments(abstractPage)) {
			names.add(attachment.getFileName());
		}
		return names;
	}

	public static BravelixSize2D getImageAttachmentSize(Attachment attachment) {
		BufferedImage image = readImageAttachment(attachment);
		BravelixSize2D size = (image == null) ? new BravelixSize2D(0, 0)
				: new BravelixSize2D(image.getHeight(), image.getWidth());
		if (image != null) {
			image.flush();
		}
		image = null;
		return size;
	}

	/**
	 * The page's image attachments, sorted by name.
	 */
	public static List<Attachment> getImageAttachments(
			AbstractPage abstractPage) {
		List<Attachment> attachments = new ArrayList<Attachment>();
		if (abstractPage == null) {
			return attachments;
		}
		for (Attachment attachment : getAttachments(abstractPage)) {
			if (BravelixFile.isImage(attachment.getFileName())) {
				attachments.add(attachment);
			}
		}
		Collections.sort(attachments, new AttachmentNameComparator());
		return attachments;
	}

	public static ImportExportManager getImportExportManager() {
		return (ImportExportManager) ContainerManager
				.getComponent("importExportManager");
	}

    public static List<OutgoingLink> getIncomingLinks(AbstractPage abstractPage) {
		return new PageIncomingLinks(getLinkManager(), getPermissionManager())
				.getIncomingLinks(abstractPage, getConfluenceUser());
	}

	public static ConfluenceIndexManager getIndexManager() {
		return (ConfluenceIndexManager) ContainerManager
				.getComponent("indexManager");
	}

	public static IndexTaskFactory getIndexTaskFactory() {
		return (IndexTaskFactory) ContainerManager
				.getComponent("indexTaskFactory");
	}

	public static Label getLabel(String labelName) {
		return getLabelManager().getLabel(labelName);
	}

	public static LabelDao getLabelDao() {
		return (LabelDao) ContainerManager.getComponent("labelDao");
	}

	public static LabelManager getLabelManager() {
		return (LabelManager) ContainerManager.getComponent("labelManager");
	}

	public static List<String> getLabelNames(Attachment attachment) {
		return BravelixString.split(getLabelString(attachment));
	}

	public static List<String> getLabelNames(AbstractPage abstractPage) {
		return BravelixString.split(getLabelString(abstractPage));
	}

	public static List<String> getLabelNames(Space aSpace) {
		return BravelixString.split(getLabelString(aSpace));
	}

	public static BravelixList<String> getLabelsForSpace(Space aSpace) {
		return (aSpace == null) ? BravelixList.EMPTY_LIST : Confluence
				.getLabelsForSpace(aSpace.getKey());
	}

	public static BravelixList<String> getLabelsForSpace(String spaceKey) {
		return (BravelixString.split(getLabelString(spaceKey)));
	}

	public static String getLabelString(Attachment attachment) {
		return LabelUtil
				.convertToDelimitedString(attachment, getConfluenceUser());
	}

	public static String getLabelString(AbstractPage abstractPage) {
		return LabelUtil.convertToDelimitedString(abstractPage,
				getConfluenceUser());
	}

	public static String getLabelString(PageTemplate pageTemplate) {
		return LabelUtil.convertToDelimitedString(pageTemplate,
				getConfluenceUser());
	}

	public static String getLabelString(Space aSpace) {
		return getLabelString(aSpace == null ? "" : aSpace.getKey());
	}

	public static String getLabelString(String spaceKey) {
		if (!BravelixString.isSet(spaceKey)) {
			return "";
		}
		return SpaceLabelsCache.getSpaceLabels(spaceKey);
	}

	public static List<Label> getLabelsVisibleToCurrentUser(
			ContentEntityObject ceo) {
		return ceo.getVisibleLabels(getConfluenceUser());
	}

	public static LanguageManager getLanguageManager() {
		return (LanguageManager) ContainerManager
				.getComponent("languageManager");
	}

	public static Date getLastModificationDate(ContentEntityObject ceo) {
		return ceo.getLastModificationDate();
	}

	public static ConfluenceUser getLastModifier(ContentEntityObject ceo) {
		return ceo.getLastModifier();
	}

	public static LikeManager getLikeManager() {
		return (LikeManager) ContainerManager.getComponent("likeManager");
	}

	public static LinkManager getLinkManager() {
		return (LinkManager) ContainerManager.getComponent("linkManager");
	}

	public static LinkResolver getLinkResolver() {
		return (LinkResolver) ContainerManager.getComponent("linkResolver");
	}

	public static Locale getLocale() {
		return getLocaleManager().getLocale(getConfluenceUser());
	}

	public static LocaleManager getLocaleManager() {
		return (LocaleManager) ContainerManager.getComponent("localeManager");
	}

	public static LoginManager getLoginManager() {
		return (LoginManager) ContainerManager.getComponent("loginManager");
	}

	public static ILuceneConnection getLuceneConnection() {
		return (ILuceneConnection) ContainerManager
				.getComponent("luceneConnection");
	}

	public static MacroBrowserManager getMacroBrowserManager() {
		return (MacroBrowserManager) ContainerManager
				.getComponent("macroBrowserManager");
	}

	public static MacroParameterTypeParser getMacroParameterTypeParser() {
		return (MacroParameterTypeParser) ContainerManager
				.getComponent("macroParameterTypeParser");
	}

	public static MergerManager getMergerManager() {
		return (MergerManager) ContainerManager.getComponent("mergerManager");
	}

	public static String getMetaData(ContentEntityObject contentEntityObject,
			String key) {
		return getContentPropertyManager().getStringProperty(
				contentEntityObject, key);
	}

	public static String getMetaDataText(
			ContentEntityObject contentEntityObject, String key) {
		return getContentPropertyManager().getTextProperty(contentEntityObject,
				key);
	}

	public static AbstractPage getNextVersion(AbstractPage abstractPage) {
		return (AbstractPage) getPageManager().getNextVersion(abstractPage);
	}

	public static NotificationManager getNotificationManager() {
		return (NotificationManager) ContainerManager
				.getComponent("notificationManager");
	}

	/**
	 * Get page, or create it if it doesn't exist.
	 */
	public static Page getOrCreatePage(Space aSpace, String pageTitle,
			String xhtmlContent, boolean notify) {
		return getOrCreatePage(aSpace, pageTitle, xhtmlContent, notify, null);
	}

	public static Page getOrCreatePage(Space aSpace, String pageTitle,
			String xhtmlContent, boolean notify, Page parentPage) {
		return getOrCreatePage(aSpace, pageTitle, xhtmlContent, notify,
				parentPage, null, null);
	}

	public static Page getOrCreatePage(Space aSpace, String pageTitle,
			String xhtmlContent, boolean notify, Page parentPage,
			Calendar createDate, Calendar updateDate) {
		Page page = getPage(aSpace.getKey(), pageTitle);
		if (page != null) {
			return page;
		}
		try {
			return createPage(aSpace, pageTitle, xhtmlContent, notify,
					parentPage, createDate, updateDate);
		}
		catch (Exception e) {
			BravelixLog.logError("Failed to create page " + pageTitle, e);
			return null;
		}
	}

	public static Page getOrCreatePage(String spaceKey, String pageTitle,
			String xhtmlContent, boolean notify) {
		return getOrCreatePage(spaceKey, pageTitle, xhtmlContent, notify, null);
	}

	public static Page getOrCreatePage(String spaceKey, String pageTitle,
			String xhtmlContent, boolean notify, Page parentPage) {
		return getOrCreatePage(getSpace(spaceKey), pageTitle, xhtmlContent,
				notify, parentPage);
	}

	/**
	 * Get page, or create it from wiki markup converted to storage format if
	 * it doesn't exist.
	 */
	public static Page getOrCreatePageWithWikiMarkup(Space aSpace,
			String pageTitle, String wikiMarkup, boolean notify)
			throws WikiRenderException {
		return getOrCreatePageWithWikiMarkup(aSpace, pageTitle, wikiMarkup,
				notify, null);
	}

	public static Page getOrCreatePageWithWikiMarkup(Space aSpace,
			String pageTitle, String wikiMarkup, boolean notify,
			Page parentPage) throws WikiRenderException {
		return getOrCreatePageWithWikiMarkup(aSpace, pageTitle, wikiMarkup,
				notify, parentPage, null);
	}

	public static Page getOrCreatePageWithWikiMarkup(Space aSpace,
			String pageTitle, String wikiMarkup, boolean notify,
			Page parentPage, Calendar date) throws WikiRenderException {
		return getOrCreatePageWithWikiMarkup(aSpace, pageTitle, wikiMarkup,
				notify, parentPage, date, null);
	}

	public static Page getOrCreatePageWithWikiMarkup(Space aSpace,
			String pageTitle, String wikiMarkup, boolean notify,
			Page parentPage, Calendar createDate, Calendar updateDate)
			throws WikiRenderException {
		Page page = getPage(aSpace, pageTitle);
		if (page != null) {
			return page;
		}
		Page renderContextPage = (parentPage == null) ? getSpaceHomePage(aSpace)
				: parentPage;
		return getOrCreatePage(aSpace, pageTitle, Confluence
				.migrateWikiMarkupToStorage(wikiMarkup, renderContextPage),
				notify, parentPage, createDate, updateDate);
	}

	public static OutgoingLinksExtractor getOutgoingLinksExtractor() {
		return (OutgoingLinksExtractor) ContainerManager
				.getComponent("outgoingLinksExtractor");
	}
}
