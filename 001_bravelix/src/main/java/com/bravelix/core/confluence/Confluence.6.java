package com.bravelix.core.confluence;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.content.render.xhtml.StorageFormatCleaner;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.ListBuilder;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.SpaceLabelManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.TrashManager;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.confluence.themes.Theme;
import com.atlassian.confluence.themes.ThemeManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.UserDetailsManager;
import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.confluence.user.history.UserHistoryHelper;
import com.atlassian.confluence.usercompatibility.UserCompatibilityHelper;
import com.atlassian.confluence.util.AttachmentNameComparator;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.UserChecker;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.core.task.MultiQueueTaskManager;
import com.atlassian.core.util.PropertyUtils;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.plugin.webresource.WebResourceManager;
import com.atlassian.sal.api.timezone.TimeZoneManager;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;
import com.atlassian.user.UserManager;
import com.bravelix.core.develop.ExternalDevelopmentMode;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.core.util.BravelixString;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.ListOrderedMap;
import org.apache.commons.lang.StringUtils;
import org.hsqldb.TransactionManager;

public class Confluence {
	protected static Map<String, String> developerModeProperties;
	protected static long lastPropertiesFileUpdate;

	/* Checks for logo for given space. If none, checks for global logo. If
	 * none, use a default logo.
	 */
	public static String getSpaceLogo(Space space) {
		if (space == null)
			return "";

		Attachment attachment = getAttachmentManager().getAttachment(
				space.getDescription(), space.getKey());

		// If there isn't one, check for global logo
		if (attachment == null) {
			attachment = getAttachmentManager().getAttachment(
					getSettingsManager().getGlobalDescription(),
					"global.logo");
		}

		// If there isn't one there either, use default logo
		String relativeUrl = ((attachment == null) ?
				"/images/logo/default-space-logo.svg" :
					attachment.getDownloadPath());

		return getContextPath() + relativeUrl;
	}

	public static String getSpaceLogo(String spaceKey) {
		return getSpaceLogo(getSpace(spaceKey));
	}

	/** Determine the key of the space a content entity object (e.g. page, blog
	 * post) is in.
	 * @param aPage Content entity object.
	 * @return the space-key of the given content entity object
	 * @see Space. */
	public static String getSpaceKey(AbstractPage aPage) {
		return (aPage == null) ? null : getSpace(aPage).getKey();
	}

	public static String getSpaceKey(long pageId) {
		return getSpaceKey(getPageOrBlogPost(pageId));
	}

	public static String getSpaceKeyFromPage(String pageIdAsString) {
		return getSpaceKey(getPageOrBlogPost(pageIdAsString));
	}

	/** Gets the label for the given space category name.
	 * @param labelName The name of the space category.
	 * @return Confluence label if it exists, null otherwise. */
	public static Label getSpaceLabel(String labelName) {
		return getLabel(spaceCategoryAsLabel(labelName));
	}

	public static SpaceLabelManager getSpaceLabelManager() {
		return (SpaceLabelManager)
				ContainerManager.getComponent("spaceLabelManager");
	}

	/* Gets the labels for the given space category names.
	 * @param labelNames List of names to convert to Confluence labels.
	 * @return List of Confluence labels that exist. */
	public static List<Label> getSpaceLabels(List<String> labelNames) {
		List<Label> labels = new ArrayList<Label>(labelNames.size());
		for (String labelName : labelNames) {
			Label label = getSpaceLabel(labelName);
			if (label != null) {
				labels.add(label);
			}
		}
		return labels;
	}

	public static SpaceManager getSpaceManager() {
		return (SpaceManager)
				ContainerManager.getComponent("spaceManager");
	}

	/* Gets Bandana settings for given space. Only get ones with keys that match
	 * one of the given patterns.
	 * @param space Space to use to get the keys.
	 * @param patterns Only settings with keys that match one of these patterns
	 *     will be included.
	 * @return JSONArray containing JSONObjects with a key and a value. */
	public static JSONArray getSpaceMetadata(Space space,
			List<String> patterns) {
		JSONArray metadata = new JSONArray();
		Map settings = BravelixBandanaManager.getBandanaContents(space);
		for (Object key : settings.keySet()) {
			if (!(key instanceof String))
				continue;
			if ((BravelixString.matchesAnyPattern(key, patterns))) {
				Object value = settings.get(key);
				JSONObject property = new JSONObject();
				property.put("key", key);
				if (value instanceof String) {
					property.put("value", value);
					property.put("type", "string");
				} else if (value instanceof Map) {
					JSONObject jsonObject = new JSONObject();
					Map map = (Map) value;
					for (Object mapKey : map.keySet()) {
						if (!(mapKey instanceof String))
							continue;
						Object mapValue = map.get(mapKey);
						// only handle 1 level of nested map
						if (!(mapValue instanceof String))
							continue;
						jsonObject.put(((String) mapKey), mapValue);
					}
					property.put("value", jsonObject);
					property.put("type", "map");
				} else {
					continue;
				}
				metadata.put(property);
			}
		}
		return metadata;
	}

	/** Determine the name of the Confluence space. If no space exists with the
	 * given key, return null.
	 * @param spaceKey The key that identifies the space (this is short; the
	 * name can be longer and contain more characters).
	 * @see Space */
	public static String getSpaceName(String spaceKey) {
		Space space = getSpace(spaceKey);
		return (space == null) ? null : space.getName();
	}

	public static SpacePermissionManager getSpacePermissionManager() {
		return (SpacePermissionManager)
				ContainerManager.getComponent("spacePermissionManager");
	}

	/** Gets theme for given space.
	 * @param aSpace The space to use.
	 * @return Theme for the space.
	 */
	public static Theme getSpaceTheme(Space aSpace) {
		return getSpaceTheme(aSpace.getKey());
	}

	/** Gets theme for space given by key.
	 * @param spaceKey The key for the space to use.
	 * @return Theme for the space.
	 */
	public static Theme getSpaceTheme(String spaceKey) {
		return getThemeManager().getSpaceTheme(spaceKey);
	}

	/** Gets theme key for given space.
	 * @param aSpace The space to use.
	 * @return Key of the theme for the space (plugin key and module key).
	 */
	public static String getSpaceThemeKey(Space aSpace) {
		return getSpaceThemeKey(aSpace.getKey());
	}

	public static String getSpaceThemeKey(String spaceKey) {
		Theme theme = getThemeManager().getSpaceTheme(spaceKey);
		return theme.getPluginKey() + ":" + theme.getModuleKey();
	}

	/** Determine the URL path of the given space, including the context path.
	 * @param space The space to get the URL path of.
	 * @return URL path of the given space, or null if there is no space. */
	public static String getSpaceURL(Space space) {
		return getSpaceURL(space, true);
	}

	public static String getSpaceURL(Space space, boolean withContext) {
		return (space == null) ?
				null :
					(withContext ? getContextPath() : "") + space.getUrlPath();
	}

	public static String getSpaceURL(String spaceKey) {
		return getSpaceURL(spaceKey, true);
	}

	public static String getSpaceURL(String spaceKey, boolean withContext) {
		return getSpaceURL(getSpace(spaceKey), withContext);
	}

	public static StorageFormatCleaner getStorageFormatCleaner() {
		return (StorageFormatCleaner)
				ContainerManager.getComponent("storageFormatCleaner");
	}

	/* Gets a string property that was attached to a page.
	 * @param aKey The key that identifies the data.
	 * @param abstractPage The page this data is attached to.
	 * @return String containing the property. */
	public static String getStringData(String aKey,
			AbstractPage abstractPage) {
		return getContentPropertyManager().getStringProperty(abstractPage,
				aKey);
	}

	/* Gets a string property that was attached to a draft.
	 * @param aKey The key that identifies the data.
	 * @param aDraft The draft this data is attached to.
	 * @return String containing the property. */
	public static String getStringData(String aKey, Draft aDraft) {
		return getContentPropertyManager().getStringProperty(aDraft, aKey);
	}

	/** Gets a date formatter using the configured system time zone and global
	 * settings.
	 * @return Date formatter initialized with system time zone and global
	 *     settings. */
	public static DateFormatter getSystemDateFormatter() {
		return new DateFormatter(getSystemTimeZone(),
				getFormatSettingsManager(), getLocaleManager());
	}

	/** Returns System information service. Gets information about the
	 * Confluence system. */
	public static SystemInformationService getSystemInformationService() {
		return (SystemInformationService)
				ContainerManager.getComponent("systemInformationService");
	}

	/** Gets date-time now in the system time zone as a calendar object. */
	public static Calendar getSystemTimeNow() {
		return getTimeNow(getSystemTimeZone());
	}

	/** Gets system time zone from Confluence global settings. */
	public static TimeZone getSystemTimeZone() {
		return getGlobalSettings().getTimeZone();
	}

	public static MultiQueueTaskManager getTaskManager() {
		return (MultiQueueTaskManager)
				ContainerManager.getComponent("taskManager");
	}

	/** Gets the internationalized text for the key.
	 * @param key The key to a message in the .properties files (for
	 *     internationalization). */
	public static String getText(String key) {
		return getText(key, (Object[]) null);
	}

	/** Gets the internationalized text for the key.
	 * @param key The key to a message in the .properties files (for
	 *     internationalization).
	 * @return String containing the internationalized message. */
	public static String getText(String key, List args) {
		return (args == null) ? getText(key) : getText(key, args.toArray());
	}

	/** Gets the internationalized text for the key.
	 * @param key The key to a message in the .properties files (for
	 *     internationalization).
	 * @return String containing the internationalized message. */
	public static String getText(String key, Object[] args) {
		// If the properties files have been modified (based on last
		// modified timestamp), reload the properties
		if (ExternalDevelopmentMode.isDeveloperMode()) {
			File propertiesLocation = getDeveloperModePropertiesLocation();
			File[] propertiesFiles = propertiesLocation.listFiles();
			if (propertiesFiles == null)
				propertiesFiles = new File[] {};
			for (File propertiesFile : propertiesFiles) {
				if ("properties".equals(BravelixFile.fileExtension(
						propertiesFile))) {
					if (propertiesFile.lastModified() > lastPropertiesFileUpdate) {
						developerModeProperties = null;
					}
				}
			}
		}

		if (BravelixString.isSet(key)
				&& ExternalDevelopmentMode.isDeveloperMode()) {
			// read in properties files to avoid having to restart Confluence to
			// pick up changes
			if (getDeveloperModeProperties() == null) {
				developerModeProperties = new HashMap<String, String>();
				File propertiesLocation = getDeveloperModePropertiesLocation();
				File[] propertiesFiles = propertiesLocation.listFiles();
				if (propertiesFiles == null)
					propertiesFiles = new File[] {};
				for (File propertiesFile : propertiesFiles) {
					if ("properties".equals(BravelixFile.fileExtension(
							propertiesFile))) {
						lastPropertiesFileUpdate = Math.max(
								lastPropertiesFileUpdate,
								propertiesFile.lastModified());
						getDeveloperModeProperties().putAll((Map) PropertyUtils.
								getPropertiesFromFile(propertiesFile));
					}
				}
			}
			String value = getDeveloperModeProperties().get(key);
			if (BravelixString.isSet(value)) {
				// If the value contains braces, then it will be mangled by
				// the string format methods below
				if ((value.indexOf("'{") == -1) &&
						(value.indexOf("'}") == -1) &&
						((args == null) || (args.length == 0))) {

					value = value.replaceAll("\\{", "'{");
					value = value.replaceAll("\\}", "'}");
				}
				try {
					return MessageFormat.format(value, args);
				}
				catch (IllegalArgumentException ex) {
					BravelixLog.logDebug(
							"Error formatting internationalized string with key: "
									+ "\""
									+ key
									+ "\""
									+ " and params: " + Arrays.toString(args));
				}
			} else if (key.startsWith("com.bravelix.")) {
				return "";
			}
		}
		return GeneralUtil.getI18n().getText(key, args);
	}

	/* Gets a text property that was attached to a page.
	 * @param aKey The key that identifies the data.
	 * @param abstractPage The page this data is attached to.
	 * @return String containing the text property. */
	public static String getTextData(String aKey,
			AbstractPage abstractPage) {
		return getContentPropertyManager().getTextProperty(abstractPage,
				aKey);
	}

	/* Gets a text property that was attached to a draft.
	 * @param aKey The key that identifies the data.
	 * @param aDraft The draft this data is attached to.
	 * @return String containing the text property. */
	public static String getTextData(String aKey, Draft aDraft) {
		return getContentPropertyManager().getTextProperty(aDraft, aKey);
	}

	public static ThemeManager getThemeManager() {
		return (ThemeManager) ContainerManager.getComponent("themeManager");
	}

	/** Gets date-time now in the given time zone as a calendar object.
	 * @return Current date-time in the given time zone. */
	public static Calendar getTimeNow(TimeZone timeZone) {
		Calendar now = Calendar.getInstance(timeZone.getWrappedTimeZone());
		return now;
	}

	/** If anonymous or before web server setup is complete: retrieves the time
	 * zone from the Confluence global settings; otherwise, retrieves the time
	 * zone from the preferences of the current user. */
	public static TimeZone getTimeZone() {

		if (!getBootstrapManager().isSetupComplete()
				|| (getConfluenceUser() == null))
			return getGlobalSettings().getTimeZone();
		return getUserAccessor().getConfluenceUserPreferences(
				getConfluenceUser()).getTimeZone();
	}

	public static TimeZoneManager getTimeZoneManager() {
		return (TimeZoneManager) ContainerManager.getComponent("timeZoneManager");
	}

	/** Gets list of time zones defined in Confluence.
	 * @return List of time zones defined in Confluence. */
	public static List<TimeZone> getTimeZones() {
		return TimeZone.getSortedTimeZones();
	}

	/** Determine the title of the given page or blog post.
	 * @param abstractPage Page or blog post to consider.
	 * @return Title of the page, or an empty string if there is none. */
	public static String getTitle(AbstractPage abstractPage) {
		return (abstractPage == null) ? "" : abstractPage.getTitle();
	}

	/* Determine the title of the given attachment. */
	public static String getTitle(Attachment attachment) {
		return (attachment == null) ? ""
				: attachment.getTitle();
	}

	/** Determine the title of the given space.
	 * @param aSpace Space to consider.
	 * @return Display title of the given space.
	 * @see Space */
	public static String getTitle(Space aSpace) {
		return aSpace.getDisplayTitle();
	}

	public static String getTitle(SpaceDescription spaceDescription) {
		return spaceDescription.getDisplayTitle();
	}

	public static TransactionManager getTransactionManager() {
		return (TransactionManager) ContainerManager.getComponent(
				"transactionManager");
	}

	public static TrashManager getTrashManager() {
		return (TrashManager)
				ContainerManager.getComponent("trashManager");
	}

	/** Gets a date formatter using UTC time zone and global settings
	 * @return UTC date formatter. */
	public static DateFormatter getUTCDateFormatter() {
		return new DateFormatter(getUTCTimeZone(),
				getFormatSettingsManager(), getLocaleManager());
	}

	/** Gets UTC time zone. */
	public static TimeZone getUTCTimeZone() {
		return TimeZone.getInstance("GMT");
	}

	/** Determine the URL path of the given content, including the context path.
	 * @param ceo Get the URL path associated with this content.
	 * @return URL path of the content, or null if there is none. */
	public static String getUrlPath(ContentEntityObject ceo) {
		return getUrlPath(ceo, true);
	}

	public static String getUrlPath(ContentEntityObject ceo,
			boolean withContext) {
		return (ceo == null) ?
				null :
					(withContext ? getContextPath() : "") + ceo.getUrlPath();
	}

	/** Determine the URL path of the given content, including the context path.
	 * @param ceoId The content ID.
	 * @return URL path of the content. */
	public static String getUrlPath(long ceoId) {
		return getUrlPath(ceoId, true);
	}

	public static String getUrlPath(long ceoId, boolean withContext) {
		return getUrlPath(getContentEntity(ceoId), withContext);
	}

	/** Determine the URL path of the given content, including the context path.
	 * @param ceoIdAsString The content ID as a string.
	 * @return URL path of the content, or null if it isn't found.
	 */
	public static String getUrlPath(String ceoIdAsString) {
		return getUrlPath(ceoIdAsString, true);
	}

	public static String getUrlPath(String ceoIdAsString, boolean withContext) {
		return getUrlPath(getContentEntity(ceoIdAsString), withContext);
	}

	/** Determine the URL path of the given user profile, including the
	 * context path.
	 * @param user User profile to consider.
	 * @return String containing URL path of the user's profile
	 * @see {@link User} */
	public static String getUrlPath(ConfluenceUser user) {
		return getUrlPath(user, true);
	}

	public static String getUrlPath(
			ConfluenceUser user, boolean withContext) {
		return (user == null) ?
				null :
					(withContext ? getContextPath() : "") + "/display/~"
					+ user.getName();
	}

	/** Gets a Confluence user for the given name.
	 * @param username The unique name of the user.
	 * @return Confluence user with the name (if one exists).
	 * @see User */
	@Deprecated
	public static User getUser(String username) {
		return getUserAccessor().getUserByName(username);
	}

	public static UserAccessor getUserAccessor() {
		return (UserAccessor)
				ContainerManager.getComponent("userAccessor");
	}

	/** Gets a Confluence user for the given key.
	 * @param key The user key as a string.
	 * @return Confluence user with that key.
	 * @see User */
	public static User getUserByKey(String key) {
		return UserCompatibilityHelper.getUserForKey(key);
	}

	public static UserChecker getUserChecker() {
		return (UserChecker) ContainerManager.getComponent("userChecker");
	}

	/** Gets date formatter using the user's time zone and global settings.
	 * @return Date formatter initialized with the user's time zone and global
	 *     settings. */
	public static DateFormatter getUserDateFormatter() {
		return getUserDateFormatter(getConfluenceUser());
	}

	/** Gets date formatter using the user's time zone and global settings.
	 * @return Date formatter initialized with the user's time zone and global
	 *     settings. */
	public static DateFormatter getUserDateFormatter(User aUser) {
		return confluenceUserPreferences(aUser).getDateFormatter(
				getFormatSettingsManager(), getLocaleManager());
	}

	public static UserDetailsManager getUserDetailsManager() {
		return (UserDetailsManager)
				ContainerManager.getComponent("userDetailsManager");
	}

	/** Gets a list of content viewed by the current user.
	 * @return List of content viewed by the user. */
	public static List<ContentEntityObject> getUserHistory() {
		UserHistoryHelper uhh = new UserHistoryHelper(
						getConfluenceUser(), getContentEntityManager(),
						getPermissionManager());
		return uhh.getHistoryContent(new ContentTypeEnum[0]);
	}

	/** Gets space key for the home page of the user.
	 * @return The key to the home page of the user or null if there is none.
	 */
	public static String getUserHomeSpaceKey() {
		if (isAnonymousUser())
			return null;
		String userLanding = getUserAccessor().getPropertySet(
				getConfluenceUser()).getString("confluence.user.site.homepage");
		return BravelixString.isSet(userLanding) ? userLanding : null;
	}

	public static UserKey getUserKey(ConfluenceUser confluenceUser) {
		return (confluenceUser != null) ?
				confluenceUser.getKey() : null;
	}

	public static UserKey getUserKey(String userKeyString) {
		return new UserKey(userKeyString);
	}

	/** Gets key for the unique ID for the current user. */
	public static String getUserKeyString() {
		return getUserKeyString(getConfluenceUser());
	}

	public static String getUserKeyString(User aUser) {
		return UserCompatibilityHelper.getStringKeyForUsername(aUser.getName());
	}

	/* Checks for logo for given user. If none, use a default logo. */
	public static String getUserLogo(ConfluenceUser user) {
		if (user == null)
			return "";

		ProfilePictureInfo userProfilePicture
				= getUserAccessor().getUserProfilePicture(user);
		String relativeUrl
				= (userProfilePicture == null) ?
						"/images/icons/profilepics/anonymous.svg"
						: userProfilePicture.getUriReference();

		return getContextPath() + relativeUrl;
	}

	public static String getUserLogo(String username) {
		return getUserLogo(getConfluenceUser(username));
	}

	public static UserManager getUserManager() {
		return (UserManager)
				ContainerManager.getComponent("userManager");
	}

	/** Gets preferences of the current user.
	 * @return The properties associated with the user, e.g. locale,
	 *     editor, time zone (if one is defined).
	 * @see User */
	public static ConfluenceUserPreferences getUserPreferences() {
		return getUserPreferences(getConfluenceUser());
	}

	/** Gets preferences of the given user.
	 * @return The properties associated with the given user, e.g. locale,
	 *     editor, time zone (if one is defined).
	 * @see User */
	public static ConfluenceUserPreferences getUserPreferences(User aUser) {
		return getUserAccessor().getConfluenceUserPreferences(aUser);
	}

	/** Gets the details of the user's profile.
	 * @param aUser The user in whose profile details we are interested.
	 * @return ListOrderedMap with profile key-values pairs that have been
	 *     set.
	 * @see User */
	@SuppressWarnings("unchecked")
	public static ListOrderedMap getUserProfileDetails(User aUser) {
		ListOrderedMap details = new ListOrderedMap();

		List<String> keys = getUserDetailsManager().getProfileKeys("personal");

		for (String key : keys) {
			String value
					= getUserDetailsManager().getStringProperty(aUser, key);
			if (BravelixString.isSet(value)) {
				details.put(key, value);
			}
		}

		keys = getUserDetailsManager().getProfileKeys("business");

		for (String key : keys) {
			String value
					= getUserDetailsManager().getStringProperty(aUser, key);
			if (BravelixString.isSet(value)) {
				details.put(key, value);
			}
		}

		return details;
	}

	/** Gets date-time now in the time zone of the current user as a calendar
	 * object.
	 * @see #getUserTimeZone() */
	public static Calendar getUserTimeNow() {
		return getTimeNow(getUserTimeZone());
	}

	/** Gets the time zone of the current user.
	 * @return Time zone of the user. */
	public static TimeZone getUserTimeZone() {
		return getUserTimeZone(getConfluenceUser());
	}

	/** Gets the time zone of the given user.
	 * @param aUser The user for whom to get the time zone.
	 * @return Time zone of the given user. */
	public static TimeZone getUserTimeZone(User aUser) {
		return getUserPreferences(aUser).getTimeZone();
	}

	/** Gets name of the user who is logged in.
	 * @return The name of the user who is currently logged in to
	 *     Confluence, or null if there is none.
	 * @see #getConfluenceUser()
	 * @see #getUser(String) */
	public static String getUsername() {
		return getConfluenceUser() == null ?
				null :
					getConfluenceUser().getName();
	}

	/** Gets the users that have permissions in the given space.
	 * @param spaceKey The space to check for permissions.
	 * @return Users with permissions for the given space. */
	public static Collection<User> getUsersWithSpacePermissions(
			String spaceKey) {
		return getUsersWithSpacePermissions(getSpace(spaceKey));
	}

	/** Gets the users that have permissions in the given space.
	 * @param aSpace The space to check for permissions.
	 * @return Users with permissions for the given space. */
	public static Collection<User> getUsersWithSpacePermissions(
			Space aSpace) {
		return getSpacePermissionManager().getUsersWithPermissions(aSpace);
	}

	/** Get the appropriate version of this content entity object that the
	 * current user will see. On the release view, or for users who can't
	 * edit, the published Comala Workflows version is used.
	 * @param ceo The current content entity object.
	 * @return The ContentEntityObject for the user's request. */
	public static ContentEntityObject getVersionForUserRequest(
			ContentEntityObject ceo) {
		if (getServletRequest() != null) {
			if (getServletRequest().getRequestURI().endsWith(
					"/pages/releaseview.action")) {
				ContentEntityObject published
						= getPublishedComalaWorkflowsVersion(ceo);
				return (published == null) ? ceo : published;
			}
		}

		if (canEdit((AbstractPage) ceo)) {
			return ceo;
		}

		return getPublishedComalaWorkflowsVersion(ceo);
	}

	/* Gets the file names of all the video attachments for page. */
	public static List<String> getVideoAttachmentNames(
			AbstractPage abstractPage) {
		List<String> names = new ArrayList<String>();
		if (abstractPage == null) {
			return names;
		}
		List<Attachment> attachments = getVideoAttachments(abstractPage);
		for (Attachment attachment : attachments) {
			names.add(attachment.getFileName());
		}
		return names;
	}

	/* Gets all the video attachments for page, sorted by name. */
	public static List<Attachment> getVideoAttachments(
			AbstractPage abstractPage) {
		List<Attachment> attachments = new ArrayList<Attachment>();
		if (abstractPage == null) {
			return attachments;
		}
		List<Attachment> allAttachments = getAttachments(abstractPage);
		for (Attachment attachment : allAttachments) {
			if (BravelixFile.isVideo(attachment.getFileName())) {
				attachments.add(attachment);
			}
		}
		Collections.sort(attachments, new AttachmentNameComparator());
		return attachments;
	}

	/** Gets the string of groups who can view given page. */
	public static String getViewPermissionsGroupString(
			AbstractPage abstractPage) {
		return StringUtils.join(
				GeneralUtil.escapeCommas(getViewPermissionsGroups(
						abstractPage)).iterator(),
				", ");
	}

	/** Gets groups who can view given page. */
	public static List<String> getViewPermissionsGroups(
			AbstractPage abstractPage) {
		if (abstractPage.hasPermissions("View")) {
			ContentPermissionSet permissions
					= abstractPage.getContentPermissionSet("View");
			return permissions.getGroupNames();
		}
		return new ArrayList<String>();
	}

	/** Gets the string of users who can view given page. */
	public static String getViewPermissionsUserString(
			AbstractPage abstractPage) {
		return StringUtils.join(
				GeneralUtil.escapeCommas(getViewPermissionsUsers(
						abstractPage)).iterator(),
				", ");
	}

	/** Gets users who can view given page. */
	public static List<String> getViewPermissionsUsers(
			AbstractPage abstractPage) {
		if (abstractPage.hasPermissions("View")) {
			ContentPermissionSet permissions
					= abstractPage.getContentPermissionSet("View");
			return permissions.getUserNames();
		}
		return new ArrayList<String>();
	}

	public static Renderer getViewRenderer() {
		return (Renderer) ContainerManager.getComponent(
				"viewRenderer");
	}

	/** Gets global spaces that can be viewed by the logged in user. */
	public static List<Space> getViewableSpaces() {
		SpacesQuery.Builder queryBuilder
				= SpacesQuery.newQuery().forUser(getConfluenceUser()).withSpaceType(
						SpaceType.GLOBAL);
		ListBuilder<Space> response = getSpaceManager().getSpaces(
				queryBuilder.build());
		return response.getPage(0, response.getAvailableSize());
	}

	public static WebInterfaceManager getWebInterfaceManager() {
		return (WebInterfaceManager) ContainerManager.getComponent(
				"webInterfaceManager");
	}

	public static WebResourceManager getWebResourceManager() {
		return (WebResourceManager)
				ContainerManager.getComponent("webResourceManager");
	}

	public static java.util.TimeZone getWrappedUserTimeZone() {
		return getUserTimeZone().getWrappedTimeZone();
	}

	public static XhtmlContent getXhtmlContent() {
		return (XhtmlContent) ContainerManager.getComponent("xhtmlContent");
	}
}
