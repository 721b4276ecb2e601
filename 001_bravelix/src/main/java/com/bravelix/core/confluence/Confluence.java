package com.bravelix.core.confluence;
import com.atlassian.confluence.content.render.xhtml.HtmlElementIdCreator;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelParser;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.labels.ParsedLabelName;
import com.atlassian.confluence.links.linktypes.AbstractPageLink;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.BlogPostsCalendar;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugin.descriptor.web.conditions.PeopleDirectoryEnabledCondition;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.spring.container.ComponentNotFoundException;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.User;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixString;
import com.opensymphony.module.propertyset.PropertySet;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * The <code>Confluence</code> class provides a static scope in which to
 * create general convenience methods for interacting with the Confluence
 * Wiki. It provides the entry point for clients to any of the Confluence
 * object services. There is no need to import managers, settings
 * objects or any of the Confluence core lib or other core object in order
 * to use this library. All of those required services are exposed through
 * this facade object.
 * </p>
 */
public class Confluence {
	public static final String CONFLUENCE_USERS_GROUP_NAME = "confluence-users";
	public static final String CONFLUENCE_ADMINISTRATORS_GROUP_NAME = "confluence-administrators";
	public static final String DARK_FEATURE_SIMPLE_DASHBOARD_DISABLED = "simple.dashboard.disabled";
	public static final String SPACE_LABEL_CACHE_NAME = "com.bravelix.core.cache.space-label";
	public static final String METADATA_KEY_KEY = "key";
	public static final String METADATA_TYPE_KEY = "type";
	public static final String METADATA_TYPE_STRING = "string";
	public static final String METADATA_TYPE_TEXT = "text";
	public static final String METADATA_TYPE_MAP = "map";
	public static final String METADATA_VALUE_KEY = "value";
	protected static Map<String, String> developerModeProperties;
	protected static long lastPropertiesFileUpdate;
	public static final String REMOTEPAGEVIEW_URI = "remotepageview";

	/**
	 * Queue up the abstract page to be added to the search index.
	 */
	public static void addAbstractPageToIndexQueue(AbstractPage abstractPage,
			boolean includeAttachments) {
		getIndexManager().getTaskQueue().enqueue(
				getIndexTaskFactory().createAddDocumentTask(abstractPage));
		if (includeAttachments) {
			for (Attachment attachment : getAttachments(abstractPage)) {
				addAttachmentToIndexQueue(attachment);
			}
		}
	}

	/**
	 * Queue up the abstract page to be updated in the search index.
	 */
	public static void addAbstractPageToIndexQueueForUpdate(
			AbstractPage abstractPage, boolean includeAttachments) {
		getIndexManager().getTaskQueue().enqueue(
				getIndexTaskFactory().createUpdateDocumentTask(abstractPage));
		if (includeAttachments) {
			for (Attachment attachment : getAttachments(abstractPage)) {
				addAttachmentToIndexQueue(attachment);
			}
		}
	}

	/**
	 * Queue up the attachment to be added to the search index.
	 */
	public static void addAttachmentToIndexQueue(Attachment attachment) {
		getIndexManager().getTaskQueue().enqueue(
				getIndexTaskFactory().createAddDocumentTask(attachment));
	}

	/**
	 * Queue up the abstract page and descendants and their attachments to be
	 * updated in the search index.
	 */
	public static void addAbstractPageAndDescendantsToIndexQueue(
			AbstractPage abstractPage, boolean includeAttachments) {
		addAbstractPageToIndexQueueForUpdate(abstractPage, includeAttachments);
		if (!isPage(abstractPage)) {
			return;
		}
		List<Page> descendants = getDescendants((Page) abstractPage);
		for (Page child : descendants) {
			addAbstractPageToIndexQueueForUpdate(child, includeAttachments);
		}
	}

	/**
	 * Add a comment to content object.
	 * 
	 * @param ceo
	 *            is the content to add the comment to.
	 * @param parentComment
	 *            is the comment to reply to
	 * @param commentString
	 *            is the text of the comment
	 */
	public static void addComment(ContentEntityObject ceo,
			Comment parentComment, String commentString) {
		getCommentManager().addCommentToObject(ceo, parentComment,
				commentString);
	}

	/**
	 * Add a label to a page.
	 * 
	 * @param aLabel
	 *            to add to the content
	 * @param abstractPage
	 *            to add the label to
	 */
	public static void addLabel(String aLabel, AbstractPage abstractPage) {
		if (!BravelixString.isSet(aLabel)) {
			return;
		}
		if (hasLabel(abstractPage, aLabel)) {
			return;
		}
		addLabel(new Label(aLabel), abstractPage);
	}

	/**
	 * Add a label to an attachment.
	 * 
	 * @param aLabel
	 *            to add to the content
	 * @param attachment
	 *            to add the label to
	 */
	public static void addLabel(String aLabel, Attachment attachment) {
		if (!BravelixString.isSet(aLabel)) {
			return;
		}
		if (hasLabel(attachment, aLabel)) {
			return;
		}
		getLabelManager().addLabel(attachment, new Label(aLabel));
	}

	/**
	 * Add a label to a page.
	 * 
	 * @param aLabel
	 *            to add to the abstract page
	 * @param abstractPage
	 *            to add the label to
	 */
	public static void addLabel(Label aLabel, AbstractPage abstractPage) {
		getLabelManager().addLabel(abstractPage, aLabel);
	}

	public static void addLabels(List<Label> labels, AbstractPage abstractPage) {
		for (Label label : labels) {
			addLabel(label, abstractPage);
		}
	}

	public static void addLabels(List<String> labels, Attachment attachment) {
		for (String label : labels) {
			addLabel(label, attachment);
		}
	}

	public static void addLabelsFromStrings(List<String> labels,
			AbstractPage abstractPage) {
		for (String label : labels) {
			addLabel(label, abstractPage);
		}
	}

	/**
	 * <p>
	 * Creates and adds a new space label for the space with the given key.
	 * </p>
	 * 
	 * Note: Space description does not have to exist to add labels.
	 * 
	 * @param labelName
	 *            is the name of the new space label.
	 * @param spaceKey
	 *            is the key of the space to add the label to.
	 * @throws Exception
	 *             if the labelName is invalid, or if the label is not
	 *             created.
	 */
	public static void addSpaceLabel(String labelName, String spaceKey)
			throws Exception {
		addSpaceLabel(labelName, getSpace(spaceKey));
	}

	/**
	 * <p>
	 * Creates and adds a new space label for the given space.
	 * </p>
	 * 
	 * Note: Space description does not have to exist to add labels.
	 * 
	 * @param labelName
	 *            is the new label to create.
	 * @param aSpace
	 *            is the space to create the label on.
	 * @exception Exception
	 *                if the labelName is invalid, or if the label is
	 *                not created.
	 */
	public static void addSpaceLabel(String labelName, Space aSpace)
			throws Exception {
		// create space description if not exists
		getSpaceManager().ensureSpaceDescriptionExists(aSpace);

		// ensure valid label
		if (LabelParser.parse(labelName) == null) {
			throw new Exception(getText("label.invalid.name",
					new String[] { GeneralUtil.htmlEncode(labelName) }));
		}

		Label label = getSpaceLabelManager().addLabel(aSpace, labelName);
		if (label == null) {
			throw new Exception(getText("label.creation.failed",
					new String[] { GeneralUtil.htmlEncode(labelName) }));
		}
	}

    /**
     * Pass in a list of label text strings that you want associated with the specified {@code space}.
     *
     * Note: Space description does not have to exist to attach labels.
     *
     * @param labelNames a list of label names for the specified {@code space}
     * @param aSpace the {@code space} to add labels to
     * @throws Exception if a labelName is invalid, or if a label is not created.
     */
    public static void addSpaceLabels(List<String> labelNames, Space aSpace) throws Exception {
        for (String labelName : labelNames) {
            addSpaceLabel(labelName, aSpace);
        }
    }

	/**
	 * Add the current user to a group.
	 * 
	 * @param groupName
	 *            of the group to add the user to.
	 */
	public static void addUserToGroup(String groupName) throws EntityException {
		addUserToGroup(getConfluenceUser(), groupName);
	}

	/**
	 * Add a user to a group.
	 * 
	 * @param aUser
	 *            to add to the group.
	 * @param groupName
	 *            of the group to add the user to.
	 */
	public static void addUserToGroup(User aUser, String groupName)
			throws EntityException {
		addUserToGroup(aUser, getGroup(groupName));
	}

	/**
	 * Add a user to a group.
	 * 
	 * @param aUser
	 *            to add to the group.
	 * @param aGroup
	 *            to add the user to.
	 */
	public static void addUserToGroup(User aUser, Group aGroup)
			throws EntityException {
		if (aUser == null || aGroup == null) {
			return;
		}
		getGroupManager().addMembership(aGroup, aUser);
	}

	/**
	 * Add the current user as a watcher of the specified page.
	 * 
	 * @param abstractPage
	 *            is the page that the user want to watch.
	 */
	public static void addWatcher(AbstractPage abstractPage) {
		addWatcher(abstractPage, getConfluenceUser());
	}

	/**
	 * Add the specified user as a watcher of the specified page.
	 * 
	 * @param abstractPage
	 *            is the page that the user want to watch.
	 * @param watchUser
	 *            is the user that want to watch the page.
	 */
	public static void addWatcher(AbstractPage abstractPage, User watchUser) {
		/* Create the user's notification of the page if it doesn't already exist */
		if (watchNotification(watchUser, abstractPage) == null) {
			getNotificationManager().addContentNotification(watchUser,
					abstractPage);
		}
	}

	/****************************** SPACE PERMISSIONS *****************************/

	public static List<String> allSpacePermissions() {
		return new ArrayList<String>(SpacePermission.GENERIC_SPACE_PERMISSIONS);
	}

	public static String anchorTitleFor(String anchorName) {
		return anchorTitleFor((AbstractPage) null, anchorName);
	}

	/**
	 * Generate an HTML Id for a page anchor
	 * 
	 * @param page
	 *            the page the anchor is on.
	 * @param anchorName
	 *            is the name of the anchor and default title.
	 * @return a unique anchor name.
	 */
	public static String anchorTitleFor(AbstractPage page, String anchorName) {
		if (page == null) {
			return HtmlElementIdCreator.convertToIdHtml5(anchorName);
		} else {
			return AbstractPageLink.generateAnchor(page.toPageContext(),
					anchorName);
		}
	}

	/**
	 * Generate an HTML Id for a page anchor
	 * 
	 * @param pageIdAsString
	 *            is the id of the page the anchor is on.
	 * @param anchorName
	 *            is the name of the anchor and default title.
	 * @return a unique anchor name.
	 */
	public static String anchorTitleFor(String pageIdAsString, String anchorName) {
		return anchorTitleFor(getPageOrBlogPost(pageIdAsString), anchorName);
	}

	public static void applyPageMetadata(JSONArray metadata, AbstractPage toPage) {
		for (JSONObject property : metadata.objects()) {
			String key = property.getString(METADATA_KEY_KEY);
			String type = property.getString(METADATA_TYPE_KEY);
			String value = property.getString(METADATA_VALUE_KEY);
			if (METADATA_TYPE_STRING.equals(type)) {
				getContentPropertyManager().setStringProperty(toPage, key,
						value);
			} else if (METADATA_TYPE_TEXT.equals(type)) {
				getContentPropertyManager().setTextProperty(toPage, key, value);
			} else {
				BravelixLog.logWarning("Found property: " + key
						+ " of unknown type: " + type
						+ " when applying metadata to " + toPage);
			}
		}
	}

	public static void applySpaceMetadata(JSONArray metadata, Space toSpace) {
		for (JSONObject property : metadata.objects()) {
			String key = property.getString(METADATA_KEY_KEY);
			String type = property.getString(METADATA_TYPE_KEY);
			String value = property.getString(METADATA_VALUE_KEY);
			if (METADATA_TYPE_STRING.equals(type)) {
				BravelixBandanaManager.saveEntry(toSpace, key, value);
			} else if (METADATA_TYPE_MAP.equals(type)) {
				Map<String, String> map = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject(value);
				for (@SuppressWarnings("unchecked")
				Iterator<String> it = jsonObject.keys(); it.hasNext();) {
					String mapKey = it.next();
					map.put(mapKey, jsonObject.getString(mapKey));
				}
				BravelixBandanaManager.saveEntry(toSpace, key, map);
			}
		}
	}

	/**
	 * Create a storage format mention, or 'at mention', of the specified user.
	 * When creating the mention, you pass in the user's username.
	 * 
	 * @param username
	 *            of the user to mention.
	 * @return the storage format mention as a string
	 */
	public static String atMentionStorageFormat(String username) {
		return "<ac:link><ri:user ri:username=\"" + GeneralUtil.htmlEncode(username) + "\" /></ac:link> ";
	}

	/**
	 * Get a link that can be used in an HTML href to download an attachment.
	 * 
	 * @param anAttachment
	 *            to download.
	 * @return the URI as a String
	 */
	public static String attachmentDownloadPath(Attachment anAttachment) {
		if (anAttachment == null) {
			return null;
		} else {
			return getContextPath() + anAttachment.getDownloadPath();
		}
	}

	/**
	 * Get a link that can be used in an HTML href to download an attachment.
	 * 
	 * @param abstractPage
	 *            where the attachment can be found
	 * @param attachmentName
	 *            to download.
	 * @return the URI as a String
	 */
	public static String attachmentDownloadPath(AbstractPage abstractPage,
			String attachmentName) {
		if (abstractPage == null || !BravelixString.isSet(attachmentName)) {
			return null;
		}
		Attachment attachment = getAttachmentManager().getAttachment(
				abstractPage, attachmentName);
		return attachmentDownloadPath(attachment);
	}

	/**
	 * <p>
	 * Convert an attachment download URL to a thumbnail download URL.
	 * </p>
	 * 
	 * <p>
	 * Confluence stores thumbnails with the same path as the full image,
	 * but with "attachments" changed to "thumbnails". EXAMPLE
	 * http://wiki.example:8090/confluence/download/attachments/17350657/ExtrasDashboard2.PNG?version=1&modificationDate=1295476294388
	 * becomes
	 * http://wiki.example:8090/confluence/download/thumbnails/17350657/ExtrasDashboard2.PNG?version=1&modificationDate=1295476294388
	 * </p>
	 * 
	 * @param url is the url to convert to a thumbnail
	 * 
	 * @return url unchanged if not an image, changed url otherwise.
	 */
	public static String attachmentImageThumbnailDownloadPath(String url) {
		// /download/attachments
		Pattern pattern = Pattern.compile(getContextPath()
				+ "/download/attachments/([0-9]+/.*)");
		Matcher matcher = pattern.matcher(url);
		if (!matcher.find()) {
			return url;
		}
		String urlEnding = matcher.group(1);
		pattern = Pattern.compile("[^.]*\\.([a-zA-Z]{3})");
		matcher = pattern.matcher(urlEnding);
		boolean match = matcher.find();
		if (match
				&& BravelixString.split("png gif jpg").contains(
						matcher.group(1).toLowerCase())) {
			return getContextPath() + "/download/thumbnails/" + urlEnding;
		}
		return url;
	}

	public static String auiLabelLozengeHTML(String dataId, String displayText) {
		return auiLabelLozengeHTML(dataId, displayText, "");
	}

	public static String auiLabelLozengeHTML(String dataId,
			String displayText, String classes) {
		return auiLabelLozengeHTML(dataId, displayText, classes, "", true);
	}

	public static String auiLabelLozengeHTML(String dataId,
			String displayText, String classes, String attributes,
			boolean closeable) {
		String html = "<span class='aui-label " + GeneralUtil.htmlEncode(classes)
				+ (closeable ? " aui-label-closeable" : "") + "' "
				+ (BravelixString.isSet(attributes) ? attributes + " " : "")
				+ "data-id='" + GeneralUtil.htmlEncode(dataId) + "'>"
				+ GeneralUtil.htmlEncode(displayText)
				+ (closeable ? "<span class='aui-icon aui-icon-close' tabindex='0'></span>"
						: "") + "</span>";
		return html;
	}

	/**
	 * Does the blog post exist?
	 * 
	 * @param spaceKey
	 *            is the space to find the blogpost in
	 * @param pageTitle
	 *            is the blogposts title
	 * @param day
	 *            is the day consists of year, month, and day
	 * @return true if the blogpost exists
	 */
	public static boolean blogPostExists(String spaceKey, String pageTitle,
			Calendar day) {
		return getBlogPost(spaceKey, pageTitle, day) != null;
	}

	/**
	 * Does the blog post exist?
	 * 
	 * @param spaceKey
	 *            is the space to find the blogpost in
	 * @param pageTitle
	 *            is the blogposts title
	 * @param date
	 *            is day to find the blog post on
	 * @return true if the blogpost exists
	 */
	public static boolean blogPostExists(String spaceKey, String pageTitle,
			Date date) {
		return getBlogPost(spaceKey, pageTitle, date) != null;
	}

	/**
	 * Cut off all but end blogpost title portion of a link text
	 * 
	 * @param linkText
	 *            is the text of the link
	 */
	public static String blogPostTitleFromLinkText(String linkText) {
		return linkText.substring(linkText.lastIndexOf("/") + 1);
	}

	/**
	 * Find /2013/09/24/ portion of a link text
	 * 
	 * @param value
	 *            is 30042626/2013/09/24/take-notes
	 */
	public static String getDateFromLinkText(String value) {
		Matcher pattern = Pattern.compile("\\/\\d{4}\\/\\d{2}\\/\\d{2}\\/")
				.matcher(value);
		String date = null;
		if (pattern.find()) {
			date = pattern.group();
		}
		return date;
	}

	/**
	 * Create a BlogPostsCalendar object with the blog Post/User/Space info.
	 * 
	 * @param startDate
	 *            is the date that the calendar will start on
	 * @param blogList
	 *            is the list of blog posts to be posted on the calendar
	 * @param aSpace
	 *            is the space were the blog posts will be shown on
	 * @return the blogPostsCalendar object created from the given Post/User/Space Info.
	 */
	public static BlogPostsCalendar blogPostsCalendar(Calendar startDate,
			List<BlogPost> blogList, Space aSpace) {
		return new BlogPostsCalendar(startDate.getTime(), blogList,
				aSpace.getKey(), getUserDateFormatter());
	}

    /**
     * @param aSpace the Space to check permissions on
     * @return a boolean based on whether the current user can administer (e.g. administer permission) the specified {@code Space}
     */
	public static boolean canAdministerSpace(Space aSpace) {
		if (aSpace == null) {
			return false;
		}
		return canAdministerSpace(aSpace.getKey());
	}

    /**
     * @param spaceKey the key of the Space to check permissions on.
     * @return whether the current user has permission to administer (e.g. have administer permission) the Space with the given key
     */
	public static boolean canAdministerSpace(String spaceKey) {
		return isConfluenceAdministrator()
				|| hasPermission(Permission.ADMINISTER, spaceKey);
	}

	/**
	 * Is the abstract page attachable?
	 * 
	 * @param anAbstractPage
	 * @return true if the current user has permission to attach files to this
	 *         page.
	 */
	public static boolean canAttach(AbstractPage anAbstractPage) {
		return hasCreatePermission(anAbstractPage, Attachment.class);
	}

	/**
	 * Is the current user allowed to blog in the given Space?
	 * 
	 * @param aSpace
	 * @return true if the current uesr has permission to blog in the space.
	 */
	public static boolean canBlog(Space aSpace) {
		return canBlog(aSpace, getConfluenceUser());
	}

	/**
	 * Is the current user allowed to blog in the given Space?
	 * 
	 * @param aSpaceKey
	 * @return true if the current uesr has permission to blog in the space.
	 */
	public static boolean canBlog(String aSpaceKey) {
		return canBlog(getSpace(aSpaceKey));
	}

	/**
	 * Is the given user allowed to blog in the space?
	 * 
	 * @param aSpace
	 *            is the space being tested.
	 * @param aUser
	 *            is the user we're inquiring about.
	 * @return true if the given user has permission to blog in the space.
	 */
	public static boolean canBlog(Space aSpace, User aUser) {
		return getSpacePermissionManager().hasPermission(
				SpacePermission.EDITBLOG_PERMISSION, aSpace, aUser);
	}

	/**
	 * Is the given user allowed to blog in the space?
	 * 
	 * @param aSpaceKey
	 *            is the space key name of the space being tested.
	 * @param aUser
	 *            is the user we're inquiring about.
	 * @return true if the given user has permission to blog in the space.
	 */
	public static boolean canBlog(String aSpaceKey, User aUser) {
		return canBlog(getSpace(aSpaceKey), aUser);
	}

	/**
	 * Can the current user comment in the page's Space?
	 * 
	 * @param aSpace
	 *            is the Space to comment on
	 * @return a boolean based the ability of the current user to comment on the
	 *         current space (e.g. have create comment permissions in the
	 *         space).
	 */
	public static boolean canComment(Space aSpace) {
		return hasCreatePermission(aSpace, Comment.class);
	}

	public static boolean canComment(String aSpaceKey) {
		return canComment(getSpace(aSpaceKey));
	}

	/**
	 * Is the current user allowed to create a page in the space.
	 * 
	 * @param aSpace
	 * @return true if the given user has permission to create pages in the
	 *         space.
	 */
	public static boolean canCreate(Space aSpace) {
		return canCreate(aSpace, getConfluenceUser());
	}

	/**
	 * Is the current user allowed to create a page in the space?
	 * 
	 * @param spaceKey
	 * @return true if the given user has permission to create pages in the
	 *         space.
	 */
	public static boolean canCreate(String spaceKey) {
		return canCreate(getSpace(spaceKey));
	}

    /**
     * Is the user allowed to create a page in the space?
     * 
     * @param aSpace is the space to test for permissions
     * @param aUser is the user to test for permissions
     * @return true if the given user has permission to create pages in the space.
     */
	public static boolean canCreate(Space aSpace, User aUser) {
		return getPermissionManager().hasCreatePermission(aUser, aSpace,
				Page.class);
	}

    /**
     * Is the user allowed to create a page in the space?
     * 
     * @param spaceKey is the id of the space to test for permissions
     * @param aUser is the user to test for permissions
     * @return true if the given user has permission to create pages in the space.
     */
	public static boolean canCreate(String spaceKey, User aUser) {
		return canCreate(getSpace(spaceKey), aUser);
	}

	/**
	 * Is the current user allowed to create personal spaces?
	 * 
	 * @return true if current user can create personal spaces.
	 */
	public static boolean canCreatePersonalSpace() {
		if (isConfluenceAdministrator()) {
			return true;
		}
		if (isAnonymousUser()) {
			return false;
		}
		return getPermissionManager().hasCreatePermission(
				getConfluenceUser(), getPersonalInformation(), Space.class);
	}

    /**
     * @return a boolean based the ability of the current user to create a space in Confluence based on their global permissions.
     */
	public static boolean canCreateSpace() {
		if (isConfluenceAdministrator()) {
			return true;
		}
		if (isAnonymousUser()) {
			return false;
		}
		return getPermissionManager().hasCreatePermission(
				getConfluenceUser(), PermissionManager.TARGET_APPLICATION,
				Space.class);
	}

	/**
	 * Is the abstract page deleteable?
	 * 
	 * @param abstractPage
	 * @return true if the current user has permission to delete this page.
	 */
	public static boolean canDelete(AbstractPage abstractPage) {
		if (isPage(abstractPage)) {
			return hasPermission(Permission.REMOVE, abstractPage);
		}
		return canDeleteBlogposts(getSpace(abstractPage));
	}

	public static boolean canDeleteBlogposts(Space aSpace) {
		return getSpacePermissionManager().hasPermission(
				SpacePermission.REMOVEBLOG_PERMISSION, aSpace,
				getConfluenceUser());
	}

	public static boolean canDeleteBlogposts(String spaceKey) {
		return canDeleteBlogposts(getSpace(spaceKey));
	}

	/**
	 * Is the abstract page editable?
	 * 
	 * @param abstractPage
	 * @return true if the current user has permission to edit this paget.
	 */
	public static boolean canEdit(AbstractPage abstractPage) {
		if (isPage(abstractPage)) {
			return hasPermission(Permission.EDIT, abstractPage);
		} else {
			return canBlog(getSpace(abstractPage));
		}
	}

	public static boolean canEdit(String spaceKey) {
		return hasPermission(Permission.EDIT, spaceKey);
	}

	public static boolean canEditPage(long pageId) {
		return canEdit(getPageOrBlogPost(pageId));
	}

	public static boolean canEditPage(String pageIdAsString) {
		return canEdit(getPageOrBlogPost(pageIdAsString));
	}

	public static boolean canExport(AbstractPage abstractPage) {
		return isPage(abstractPage)
				&& hasPermission(Permission.EXPORT, abstractPage);
	}

	public static boolean canExportSpace(String spaceKey) {
		return hasPermission(Permission.EXPORT, spaceKey);
	}

	public static boolean canRead(AbstractPage abstractPage) {
		return hasPermission(Permission.VIEW, abstractPage);
	}

	/**
	 * Can the current user read the attachment?
	 * 
	 * @param attachment
	 *            is the attachment to read.
	 * @return a boolean based the ability of the current user to read the
	 *         attachment.
	 */
	public static boolean canReadAttachment(Attachment attachment) {
		return hasPermission(Permission.VIEW, attachment);
	}

	public static boolean canReadPage(String pageIdAsString) {
		return canRead(getPageOrBlogPost(pageIdAsString));
	}

    /**
     * Can the current user read the space?
     * 
     * @param aSpace is the Space to read
     * @return a boolean based the ability of the current user to read the current space.
     */
	public static boolean canReadSpace(Space aSpace) {
		return getSpacePermissionManager().hasPermission(
				SpacePermission.VIEWSPACE_PERMISSION, aSpace,
				getConfluenceUser());
	}

	public static boolean canReadSpace(String spaceKey) {
		return canReadSpace(getSpace(spaceKey));
	}

	/**
	 * Does the current user have permission to remove the abstract page?
	 * 
	 * @param abstractPage
	 *            is the page to remove.
	 * @return true if the user has removal permissions.
	 */
	public static boolean canRemove(AbstractPage abstractPage) {
		return canDelete(abstractPage);
	}

	/**
	 * Can the current user remove the attachment?
	 * 
	 * @param attachment
	 *            is the attachment to remove.
	 * @return a boolean based the ability of the current user to remove the
	 *         attachment.
	 */
	public static boolean canRemove(Attachment attachment) {
		return canRemove(attachment, getConfluenceUser());
	}

	/**
	 * Can the user remove the attachment?
	 * 
	 * @param attachment
	 *            is the attachment to remove.
	 * @param aUser
	 *            is the user who would like to remove the attachment.
	 * @return a boolean based the ability of the given user to remove the
	 *         attachment.
	 */
	public static boolean canRemove(Attachment attachment, User aUser) {
		return getPermissionManager().hasPermission(aUser,
				Permission.REMOVE, attachment);
	}

	/**
	 * Is the abstract page restrictable?
	 * 
	 * @param abstractPage
	 * @return true if the current user has permission to restrict (set page
	 *         permissions) on the abstract page.
	 */
	public static boolean canRestrict(AbstractPage abstractPage) {
		return isPage(abstractPage)
				&& hasPermission(Permission.SET_PERMISSIONS, abstractPage);
	}

	/**
	 * @param aSpace
	 *            the space to check permissions on
	 * @return a boolean based the ability of the current user to set space
	 *         permissions on the current space.
	 */
	public static boolean canSetPermissions(Space aSpace) {
		return getSpacePermissionManager().hasPermission(
				SpacePermission.SETSPACEPERMISSIONS_PERMISSION, aSpace,
				getConfluenceUser());
	}

	public static boolean canSetPermissions(String spaceKey) {
		return getSpacePermissionManager().hasPermission(
				SpacePermission.SETSPACEPERMISSIONS_PERMISSION,
				getSpace(spaceKey), getConfluenceUser());
	}
	
	/**
	 * @return a boolean based on whether or not the current user can view the
	 *         People Directory.
	 *         This method is heavily commented as an example of how to call
	 *         classes and manipulate objects using reflection.
	 */
	public static boolean canViewPeopleDirectory() {
		//	Create a new instance of a PeopleDirectoryEnabledCondition class.
		PeopleDirectoryEnabledCondition condition = new PeopleDirectoryEnabledCondition();

		//	Set the permission manager on the newly created object.
		condition.setPermissionManager(getPermissionManager());

		//	Try to set the settings manager on the object if needed.
		try {
			//	Retrieve the setSettingsManager method using reflection.
			Class klass = condition.getClass();
			Method setMethod =
					klass.getDeclaredMethod("setSettingsManager", SettingsManager.class);

			//	And if it is available, call it.
			if (setMethod != null) {
				setMethod.invoke(condition, getSettingsManager());
			}
			
		}
		catch (NoSuchMethodException ex) {
			//	If the method is missing, just keep on truckin'.
		}
		catch (Exception ex) {
			//	For other exceptions - bail.
			return false;
		}
		
		//	Ask the condition whether the people directory is disabled for the current user.
		boolean peopleDIsabled = condition.isPeopleDirectoryDisabled(getConfluenceUser());
		return !(peopleDIsabled);
		
	}
	
	public static AbstractPage clone(AbstractPage aPage) {
		try {
			return (aPage == null) ? null : (AbstractPage) aPage.clone();
		} catch (Exception ex) {
			// Just log and move on
			BravelixLog.logError("Failed to clone page " + aPage, ex);
		}
		return null;
	}

	/**
	 * Get the preference details for a Confluence user.
	 * 
	 * @return the Confluence user preferences.
	 */
	public static ConfluenceUserPreferences confluenceUserPreferences(User aUser) {
		return getUserAccessor().getConfluenceUserPreferences(aUser);
	}

	public static List<? extends Labelable> contentByLabel(String labelString,
			int maxResults) {
		return contentByLabel(labelString, maxResults, getConfluenceUser());
	}

	public static List<? extends Labelable> contentByLabel(String labelString,
			int maxResults, User aUser) {
		ParsedLabelName labelName = LabelParser.parse(labelString);
		Label label = getLabelManager().getLabel(labelName);
		List<? extends Labelable> results = getLabelManager().getContentForLabel(0,
				maxResults, label).getList();
		return filterForUser(results, aUser);
	}

	public static String convertToEditorContent(String storageFormat, AbstractPage abstractPage)
			throws XhtmlException {
		String editorContent =  getEditRenderer().render(storageFormat,
				getConversionContext(abstractPage));
		
		return editorContent;
	}

	public static String convertToStorageFormat(String editorContent, AbstractPage abstractPage)
	        throws XhtmlException {
		try {
			return getFormatConverter().convertToStorageFormat(editorContent,
					getRenderContext(abstractPage));
		
		} catch (ComponentNotFoundException ex) {
			return getEditorConverter().convert(editorContent,
					getConversionContext(abstractPage));
		}
	}

	/*************************** COPY PAGE ***************************/

	/**
	 * <p>
	 * Copy the label values of one attachment to another.
	 * </p>
	 * 
	 * @param source
	 *            is the attachment to copy the labels from.
	 * @param target
	 *            is the attachment to copy the labels to.
	 */
	public static void copyAttachmentLabels(Attachment source, Attachment target) {
		String labelString = getLabelString(source);
		if (!BravelixString.isSet(labelString)) {
			return;
		}
		syncLabels(target, labelString);
	}

	/**
	 * <p>
	 * Create a copy of all of the specified page's attachments including data
	 * and label values. Attachments already on the target page are skipped.
	 * </p>
	 * 
	 * @param sourcePage
	 *            is the page to copy the attachments from.
	 * @param targetPage
	 *            is the page to copy the attachments to.
	 */
	public static void copyAttachments(AbstractPage sourcePage,
			AbstractPage targetPage) {
		List<Attachment> sourceAttachments = getAttachments(sourcePage);
		for (Attachment source: sourceAttachments) {
			Attachment previousVersion = getAttachment(targetPage,
					source.getFileName());

			if (previousVersion != null) {
				// Don't overwrite an existing attachment
				continue;
			}
			try {
				getAttachmentManager().copyAttachment(source, targetPage);
			} catch (Exception ex) {
				BravelixLog.logError("Failed to copy attachment " + source + " from page "
						+ sourcePage, ex);
			}

			// Copy labels
			Attachment target = getAttachment(targetPage, source.getFileName());
			copyAttachmentLabels(source, target);
		}
	}

	/**
	 * Copy matching page metadata properties (from page's properties table) from
	 * one page to another.
	 * 
	 * @param fromPage
	 *            is the page to copy properties from.
	 * @param toPage
	 *            is the page to copy properties to.
	 * @param patterns
	 *            is the list of patterns to match against the
	 *            page property keys. All matching page property keys will be
	 *            copied.
	 */
	public static void copyPageMetadata(AbstractPage fromPage,
			AbstractPage toPage, List<String> patterns) {
		PropertySet propertySet = getPropertySetManager().getPropertySet(
				fromPage);
		for (Object keyObject : propertySet.getKeys()) {
			if (!BravelixString.matchesAnyPattern(keyObject, patterns)) {
				continue;
			}
			String key = (String)keyObject;
			switch (propertySet.getType(key)) {
			case PropertySet.STRING:
				getContentPropertyManager().setStringProperty(toPage, key,
						propertySet.getString(key));
				break;
			case PropertySet.TEXT:
				getContentPropertyManager().setTextProperty(toPage, key,
						propertySet.getText(key));
				break;
			default:
				BravelixLog.logWarning("Found page property: " + key
						+ " of unknown type: " + propertySet.getType(key)
						+ " when transferring metadata from " + fromPage);
			}

		}

	}

	/**
	 * Copy matching metadata properties (key-value pairs from Confluence) from
	 * one Confluence space to another.
	 * 
	 * @param fromSpace
	 *            is the space to copy properties from.
	 * @param toSpace
	 *            is the space to copy properties to.
	 * @param patterns
	 *            is the list of patterns to match against the space
	 *            property keys. All matching keys will be copied.
	 */
	public static void copySpaceMetadata(Space fromSpace, Space toSpace,
			List<String> patterns) {
		Map bandanaContents = BravelixBandanaManager
				.getBandanaContents(fromSpace);
		for (Object key : bandanaContents.keySet()) {
			if (!(key instanceof String)) {
				continue;
			} else if (!BravelixString.matchesAnyPattern(key, patterns)) {
				continue;
			} else {
				BravelixBandanaManager.saveEntry(toSpace, (String) key, bandanaContents
						.get(key));
			}
		}
	}

}
