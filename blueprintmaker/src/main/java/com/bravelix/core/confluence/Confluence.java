package com.bravelix.core.confluence;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.bonnie.Handle;
import com.atlassian.bonnie.ILuceneConnection;
import com.atlassian.bonnie.search.extractor.util.AbstractLengthLimitedStringBuilder;
import com.atlassian.bonnie.search.extractor.util.LimitReachedException;
import com.atlassian.bonnie.search.extractor.util.StaticLengthLimitedStringBuilder;
import com.atlassian.bonnie.search.extractor.util.StringBuilderWriter;
import com.atlassian.cache.CacheManager;
import com.atlassian.config.util.BootstrapUtils;
import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.JsonString;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.JsonContentProperty;
import com.atlassian.confluence.api.model.content.Version;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.model.reference.Reference;
import com.atlassian.confluence.api.service.content.ContentPropertyService;
import com.atlassian.confluence.api.service.content.ContentService;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.cluster.ClusterManager;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.content.render.xhtml.FormatConverter;
import com.atlassian.confluence.content.render.xhtml.HtmlElementIdCreator;
import com.atlassian.confluence.content.render.xhtml.Renderer;
import com.atlassian.confluence.content.render.xhtml.StorageFormatCleaner;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.editor.EditorConverter;
import com.atlassian.confluence.content.render.xhtml.editor.macro.MacroParameterTypeParser;
import com.atlassian.confluence.content.render.xhtml.links.OutgoingLinksExtractor;
import com.atlassian.confluence.content.service.CommentService;
import com.atlassian.confluence.content.ui.ContentUiSupport;
import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.core.ConfluencePropertySetManager;
import com.atlassian.confluence.core.ConfluenceSidManager;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPermissionManager;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.core.ListBuilder;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.diff.Differ;
import com.atlassian.confluence.event.events.types.UserDriven;
import com.atlassian.confluence.importexport.ImportExportManager;
import com.atlassian.confluence.labels.DisplayableLabel;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.labels.LabelParser;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.labels.Namespace;
import com.atlassian.confluence.labels.ParsedLabelName;
import com.atlassian.confluence.labels.SpaceLabelManager;
import com.atlassian.confluence.labels.persistence.dao.LabelDao;
import com.atlassian.confluence.languages.LanguageManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.like.LikeManager;
import com.atlassian.confluence.links.LinkManager;
import com.atlassian.confluence.links.OutgoingLink;
import com.atlassian.confluence.links.linktypes.AbstractPageLink;
import com.atlassian.confluence.macro.browser.MacroBrowserManager;
import com.atlassian.confluence.mail.notification.Notification;
import com.atlassian.confluence.mail.notification.NotificationManager;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.BlogPostsCalendar;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.DraftManager;
import com.atlassian.confluence.pages.FileUploadManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.TrashManager;
import com.atlassian.confluence.pages.actions.beans.PageIncomingLinks;
import com.atlassian.confluence.pages.persistence.dao.DraftDao;
import com.atlassian.confluence.pages.templates.PageTemplate;
import com.atlassian.confluence.pages.templates.PageTemplateManager;
import com.atlassian.confluence.plugin.descriptor.web.conditions.PeopleDirectoryEnabledCondition;
import com.atlassian.confluence.renderer.WikiRenderException;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.search.lucene.ConfluenceIndexManager;
import com.atlassian.confluence.search.lucene.tasks.IndexTaskFactory;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.PredefinedSearchBuilder;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.LabelQuery;
import com.atlassian.confluence.search.v2.searchfilter.SiteSearchPermissionsSearchFilter;
import com.atlassian.confluence.search.v2.sort.TitleSort;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.GateKeeper;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.security.access.ConfluenceAccessManager;
import com.atlassian.confluence.security.login.LoginManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.DarkFeaturesManager;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceDescription;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.confluence.themes.Theme;
import com.atlassian.confluence.themes.ThemeManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.PersonalInformation;
import com.atlassian.confluence.user.PersonalInformationManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.UserDetailsManager;
import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.confluence.user.history.UserHistoryHelper;
import com.atlassian.confluence.usercompatibility.UserCompatibilityHelper;
import com.atlassian.confluence.util.AttachmentNameComparator;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.LabelUtil;
import com.atlassian.confluence.util.SpaceComparator;
import com.atlassian.confluence.util.UserChecker;
import com.atlassian.confluence.util.diffs.MergerManager;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.web.context.HttpContext;
import com.atlassian.confluence.web.context.StaticHttpContext;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.core.AtlassianCoreException;
import com.atlassian.core.task.MultiQueueTaskManager;
import com.atlassian.core.user.preferences.UserPreferences;
import com.atlassian.core.util.PropertyUtils;
import com.atlassian.crowd.exception.GroupNotFoundException;
import com.atlassian.crowd.exception.UserNotFoundException;
import com.atlassian.event.Event;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fugue.Option;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.mail.MailException;
import com.atlassian.mail.MailFactory;
import com.atlassian.mail.server.SMTPMailServer;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.osgi.container.OsgiContainerManager;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.plugin.webresource.PluginResourceLocator;
import com.atlassian.plugin.webresource.WebResourceManager;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.links.GenericLinkParser;
import com.atlassian.renderer.links.LinkResolver;
import com.atlassian.sal.api.timezone.TimeZoneManager;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.security.random.DefaultSecureTokenGenerator;
import com.atlassian.seraph.auth.AuthenticatorException;
import com.atlassian.seraph.config.SecurityConfigFactory;
import com.atlassian.spring.container.ComponentNotFoundException;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;
import com.atlassian.user.UserManager;
import com.atlassian.user.impl.DefaultUser;
import com.atlassian.user.search.page.Pager;
import com.atlassian.user.search.query.EmailTermQuery;
import com.atlassian.user.search.query.FullNameTermQuery;
import com.bravelix.core.comalaworkflowsservice.Comala;
import com.bravelix.core.develop.ExternalDevelopmentMode;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.theme.BravelixCoreVelocityBridge;
import com.bravelix.core.theme.ThemeResourceServlet;
import com.bravelix.core.util.BravelixBoolean;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixSize2D;
import com.bravelix.core.util.BravelixString;
import com.bravelix.core.util.DocumentIdentifierPageTitleComparator;
import com.bravelix.core.util.SpaceLabelsCache;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.webwork.ServletActionContext;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.stream.XMLStreamException;
import net.sf.hibernate.SessionFactory;
import org.apache.commons.collections.map.ListOrderedMap;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.velocity.context.Context;
import org.hsqldb.TransactionManager;
import org.springframework.context.ApplicationContext;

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
	/**
	 * Metadata JSON entries are objects with "key", "type" and "value". Type is "string" or "text"
	 * for pages, and "string" or "map" for spaces.
	 */
	public static final String METADATA_KEY_KEY = "key";
	public static final String METADATA_TYPE_KEY = "type";
	public static final String METADATA_TYPE_STRING = "string";
	public static final String METADATA_TYPE_TEXT = "text";
	public static final String METADATA_TYPE_MAP = "map";
	public static final String METADATA_VALUE_KEY = "value";
	/**
	 * Developer-mode message cache. null means getText reloads every properties file on its next
	 * call.
	 */
	protected static Map<String, String> developerModeProperties;
	/**
	 * Newest modification time seen among the developer-mode properties files. A newer file clears
	 * the cache.
	 */
	protected static long lastPropertiesFileUpdate;
	public static final String REMOTEPAGEVIEW_URI = "remotepageview";

	/**
	 * Queue up the abstract page to be added to the search index.
	 */
	public static void addAbstractPageToIndexQueue(AbstractPage abstractPage,
			boolean includeAttachments) {
		// The task is only queued. Nothing here waits for the index to take it up.
		getIndexManager().getTaskQueue().enqueue(
				getIndexTaskFactory().createAddDocumentTask(abstractPage));
		// With includeAttachments, every latest attachment version is queued as well, as an add
		// task.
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
		// Blog posts have no descendants, so only pages go on to queue their descendant pages.
		addAbstractPageToIndexQueueForUpdate(abstractPage, includeAttachments);
		if (!isPage(abstractPage)) {
			return;
		}
		// Every descendant is queued, whatever the current user may view.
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
		// Blank labels are ignored, and a label the page already has is not added again.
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
		// Same rules as for pages: blank or already present labels are skipped.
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
		// An unknown space key passes a null space on to the next method.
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
			// Names LabelParser cannot parse are rejected before anything is stored. The name is
			// HTML-encoded inside the localized message.
			throw new Exception(getText("label.invalid.name",
					new String[] { GeneralUtil.htmlEncode(labelName) }));
		}

		// The manager returns null when creation fails, and this is turned into an exception.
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
        // Stops at the first invalid label. Labels added before it stay on the space.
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
		// A missing user or group, for example from getGroup returning null, is a silent no-op.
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
			// Adds a notification only when none exists, so a second call does not watch the page
			// twice.
			getNotificationManager().addContentNotification(watchUser,
					abstractPage);
		}
	}

	/****************************** SPACE PERMISSIONS *****************************/

	public static List<String> allSpacePermissions() {
		// A fresh list, so callers may change it without touching the shared permission
		// collection.
		return new ArrayList<String>(SpacePermission.GENERIC_SPACE_PERMISSIONS);
	}

	public static String anchorTitleFor(String anchorName) {
		// The cast picks the AbstractPage overload, so the name is only turned into an HTML5 id.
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
		// Without a page, the name is only converted to an HTML5 id. With a page, the page context
		// goes into the anchor as well.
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
		// A non-numeric id gives a null page, so only the HTML5 id conversion is used.
		return anchorTitleFor(getPageOrBlogPost(pageIdAsString), anchorName);
	}

	public static void applyPageMetadata(JSONArray metadata, AbstractPage toPage) {
		// Reads entries in the format getPageMetadata writes. "string" and "text" go to the
		// matching kind of content property, and other types are logged and skipped.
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
		// Reads entries in the format getSpaceMetadata writes, into Bandana.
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
		// The username is HTML-encoded because it sits inside an attribute. The trailing space
		// keeps the mention apart from the text that follows.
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
			// getDownloadPath has no context path, so it is prefixed here.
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
		// A null page or a blank name gives null without a lookup.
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
		// URLs that are not under the context path's /download/attachments/ are returned
		// unchanged.
		if (!matcher.find()) {
			return url;
		}
		String urlEnding = matcher.group(1);
		// The three letters after a dot are compared, ignoring case. "photo.PNG" becomes a
		// thumbnail, but "photo.jpeg" yields "jpe" and stays unchanged.
		pattern = Pattern.compile("[^.]*\\.([a-zA-Z]{3})");
		matcher = pattern.matcher(urlEnding);
		if (matcher.find()
				&& BravelixString.split("png gif jpg").contains(
						matcher.group(1).toLowerCase())) {
			// Rebuilt with the context path and the part after "attachments/", for example
			// "17350657/ExtrasDashboard2.PNG?version=1".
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
		// classes, dataId and displayText are HTML-encoded. attributes is inserted exactly as
		// given, so it must already be valid, encoded markup.
		return "<span class='aui-label " + GeneralUtil.htmlEncode(classes)
				+ (closeable ? " aui-label-closeable" : "") + "' "
				+ (BravelixString.isSet(attributes) ? attributes + " " : "")
				+ "data-id='" + GeneralUtil.htmlEncode(dataId) + "'>"
				+ GeneralUtil.htmlEncode(displayText)
				+ (closeable ? "<span class='aui-icon aui-icon-close' tabindex='0'></span>"
						: "") + "</span>";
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
		// Example: "30042626/2013/09/24/take-notes" gives "take-notes". Text without "/" is
		// returned whole.
		return linkText.substring(linkText.lastIndexOf("/") + 1);
	}

	/**
	 * Find /2013/09/24/ portion of a link text
	 * 
	 * @param value
	 *            is 30042626/2013/09/24/take-notes
	 */
	public static String getDateFromLinkText(String value) {
		// Returns the match with both slashes, for example "/2013/09/24/", or null when there is
		// none.
		Matcher matcher = Pattern.compile("\\/\\d{4}\\/\\d{2}\\/\\d{2}\\/")
				.matcher(value);
		String date = null;
		if (matcher.find()) {
			date = matcher.group();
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
		// Dates are formatted with the current user's date formatter.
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
		// Confluence administrators pass for every space, even without the space's ADMINISTER
		// permission.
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
		// Confluence administrators always pass (see hasCreatePermission).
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
		// Confluence administrators always pass (see hasCreatePermission).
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
		// Administrators are allowed before anything else is checked, and anonymous users are
		// always refused.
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
		// Same order as for personal spaces: administrators first, then anonymous users are
		// refused, then the global create permission.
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
		// Pages need REMOVE on the page itself. Anything else is treated as a blog post and needs
		// the space's remove-blog permission.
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
		// Pages need EDIT on the page. Blog posts, and null, fall through to the space's blog
		// permission for the current user.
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
		// Only pages can be exported here. Blog posts always give false.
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
		// Same rules as canDelete: REMOVE for pages, the space's remove-blog permission for blog
		// posts.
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
		// Only pages can be restricted here. Blog posts always give false.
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
		return !condition.isPeopleDirectoryDisabled(getConfluenceUser());
		
	}
	
	public static AbstractPage clone(AbstractPage aPage) {
		try {
			// A null input, or a failed clone, gives null. Callers must handle both.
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
		// maxResults caps the raw result before permission filtering, so fewer items may come
		// back.
		List<? extends Labelable> results = getLabelManager().getContentForLabel(0,
				maxResults, label).getList();
		return filterForUser(results, aUser);
	}

	public static String convertToEditorContent(String storageFormat, AbstractPage abstractPage)
			throws XhtmlException {
		return getEditRenderer().render(storageFormat,
				getConversionContext(abstractPage));
	}

	public static String convertToStorageFormat(String editorContent, AbstractPage abstractPage)
	        throws XhtmlException {
		// The format converter is tried first. When that component is not registered, the editor
		// converter does the conversion.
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
		// A source without labels leaves the target untouched. Otherwise syncLabels makes the
		// target match exactly, removing labels the source lacks.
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
			// Matched by file name on the target page.
			Attachment previousVersion = getAttachment(targetPage,
					source.getFileName());

			if (previousVersion != null) {
				// Don't overwrite an existing attachment
				continue;
			}
			// A failed copy is logged, and the loop moves on to the next attachment without
			// copying labels.
			try {
				getAttachmentManager().copyAttachment(source, targetPage);
			} catch (Exception ex) {
				BravelixLog.logError("Failed to copy attachment " + source + " from page "
						+ sourcePage, ex);
				continue;
			}

			// Copy labels
			Attachment target = getAttachment(targetPage, source.getFileName());
			// The copy is fetched from the target page by file name, then its labels are set from
			// the source.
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
			// Patterns are tested against each property key. Only STRING and TEXT properties are
			// copied, and other types are logged and skipped.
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
			// Keys that are not strings are skipped. Values are saved as stored, whatever their
			// type.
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

	public static BlogPost createBlogPost(
		Space aSpace, String pageTitle, String xhtmlContent, Calendar day)
		throws Exception {
		// The same day is used for both the creation date and the update date.
		return createBlogPost(aSpace, pageTitle, xhtmlContent, day, day);
	}

	public static BlogPost createBlogPost(Space aSpace, String pageTitle,
		String xhtmlContent, Calendar createDay, Calendar updateDay)
		throws Exception {
		// The title must be new for this space on the creation day. An existing post throws before
		// anything is saved.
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
		// Creator and last modifier are the current user, which is null for anonymous callers.
		blogpost.setCreator(getConfluenceUser());
		blogpost.setLastModificationDate(updateDay.getTime());
		blogpost.setLastModifier(getConfluenceUser());
		SaveContext saveContext = new DefaultSaveContext(false, false, false);
		getPageManager().saveContentEntity(blogpost, saveContext);
		// flushIndexQueue does nothing, so this call does not wait for indexing.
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
		// Wiki markup is converted in the context of the space home page. Any conversion error
		// throws before the post is created.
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
		// A failed write gives null, and nothing is registered for download.
		if (downloadFile == null) {
			return null;
		}
		String path = getImportExportManager().prepareDownloadPath(
			downloadFile.getCanonicalPath());
		// Registers the path with the gate keeper so the current user can download it.
		getGateKeeper().addKey(path, getConfluenceUser());

		return path;
	}

	public static Group createGroup(String groupName) {
		try {
			// Failures are logged and give null, and are not thrown.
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
		// Page titles must be new within the space. An existing title throws before anything is
		// saved.
		Page page = getPage(aSpace.getKey(), pageTitle);
		if (page != null) {
			throw new Exception(
				"Cannot create page because title already exists: " + pageTitle);
		}
		page = new Page();
		page.setSpace(aSpace);
		page.setTitle(pageTitle);
		page.setBodyAsString(xhtmlContent);
		// The position is set only when given. Otherwise Confluence's default applies.
		if (position != null) {
			page.setPosition(position);
		}
		// A null date falls back to page.getCurrentDate(). createDate and updateDate are handled
		// independently.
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
		// The parent takes the child and is saved before the page itself.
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
		// Wiki markup is converted in the context of the space home page. A conversion error
		// throws a WikiRenderException.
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
		// Checks run in order: key, then title, then whether the key exists. Each failure throws
		// an Exception that names the key.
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
		// The current user is recorded as creator, or null for anonymous callers.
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
			// The user is created with the given group names. Any failure is logged and gives
			// null.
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
		// An unknown label gives an empty, immutable list.
		if (label == null) {
			return Collections.EMPTY_LIST;
		}
		// The maximum of -1 is passed as is to the label manager. The result is then filtered by
		// VIEW for aUser.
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
		// String values are replaced in place with HTML-encoded ones, and other values stay as
		// they are. Putting to an existing key during the key iteration is allowed because the key
		// set does not change.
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
		// Compares parent objects by reference, so the page is moved only when they differ.
		if (aPage.getParent() != aParentPage) {
			getPageManager().movePageAsChild(aPage, aParentPage);
		}
	}

	/**
	 * The save flag is ignored.
	 */
	@Deprecated
	public static void ensurePageParent(
		Page aPage, Page aParentPage, boolean save) {
		ensurePageParent(aPage, aParentPage);
	}

	public static boolean equals(ConfluenceUser user1, ConfluenceUser user2) {
		// Users are compared by user key, and two nulls are not equal.
		return user1 != null && user2 != null
			&& user1.getKey().equals(user2.getKey());
	}

	public static Set<OutgoingLink> extractLinks(ContentEntityObject ceo) {
		return Confluence.getOutgoingLinksExtractor().extract(ceo);
	}

	public static String extractText(Attachment attachment) {
		// The stream is closed by try-with-resources. Bytes are decoded as UTF-8, and a read
		// failure gives "".
		try (InputStream data = getAttachmentData(attachment)) {
			return IOUtils.toString(data, "UTF-8");
		}
		catch (IOException ex) {
			BravelixLog.logError("Unable to read attachment: " + attachment, ex);
			return "";
		}
	}

	public static String extractTextFromPdf(Attachment attachment) {
		// 8 * 1024 * 1024 = 8,388,608, so the text limit below is 4,194,304 characters.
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
				// With the limit reached, the text gathered so far is kept and returned after the
				// warning.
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
			// Any other failure logs a warning and gives "".
			BravelixLog.logWarning("Unable to read pdf attachment: " + attachment
				+ " " + ex.getMessage());
		}
		finally {
			try {
				// The document is closed even after a failure, and a failed close only logs a
				// warning.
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
		// "my:favourite" is the personal favourite label.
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
		// Null or empty labels return the input list itself, not a copy.
		if ((labels == null) || labels.isEmpty()) {
			return abstractPages;
		}
		List<AbstractPage> results = new ArrayList<AbstractPage>();
		for (AbstractPage abstractPage : abstractPages) {
			List<Label> pageLabels = abstractPage.getLabels();
			// With allLabels false, one matching label includes the page. With true, the loop
			// decides nothing and containsAll below decides. For labels [a, b], a page with only
			// "a" passes the first mode and fails the second.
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
			}
			if (allLabels) {// include only a page that has all the labels
				include = getLabelNames(abstractPage).containsAll(labels);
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
		// Keeps only the entities aUser may VIEW.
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
			// An empty query for pages, limited to the first 25 hits. The first hit that still
			// resolves by space key and title is returned.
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
			// Search failures become an IllegalStateException. findPagesUsingMacro logs instead
			// and returns null.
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
				// Labels are joined as "labelText:a OR labelText:b". Only image attachments in the
				// space match.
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
		List<BlogPost> posts = getPageManager().getRecentlyAddedBlogPosts(
			1, spaceKey);
		return posts.isEmpty()
			? null
			: posts.get(0);
	}

	public static BlogPost findNextBlogPost(AbstractPage blogPost) {
		try {
			// Works from the latest version of the post. Any failure is logged and gives null, as
			// does a non-blog input.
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

	public static SearchResults findPagesByLabel(
		String spaceKey, List<String> labels, int maxResults
	) {
		try {
			BravelixList<String> labelQueryList =  new BravelixList<String>();
			for (String label : labels) {
				// Same query form as findAttachmentsByLabel, but for pages.
				labelQueryList.add("labelText:" + label);
			}
			SearchQueryParameters params =
				new SearchQueryParameters(labelQueryList.join(" OR "));
			params.setContentTypes(EnumSet.of(ContentTypeEnum.PAGE));
			// A blank space key searches all spaces.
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
			// The trailing "*" makes this a prefix match, so the key "foo" also finds "foobar".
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
			// An invalid search gives null, so callers must check for it.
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
			// Same fallbacks as findNextBlogPost: a non-blog input or a failure gives null.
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
			// A failed lookup gives an empty list, so callers cannot tell it from "no such user".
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
		// Both overloads do nothing, so callers that flush do not wait for indexing.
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
		// Pages come first, then blog posts.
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
		// Blog posts and null give an empty, immutable list.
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
		// A null page or blank filename gives null without asking the attachment manager.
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
		// The download path is relative, so the context path is prefixed only when asked for.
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
		// Only pages and blog posts go through version selection. Wiki bodies are converted to
		// storage before the body is read.
		if (ceo instanceof AbstractPage) {
			ceo = getVersionForUserRequest(ceo);
		}
		// A null from version selection, when nothing is published, gives "".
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
			// PDFs, by extension or media type, go through the PDF extractor. Other attachments
			// are read as UTF-8 text whatever their format, and other content gives "".
			return (isPdf(attachment)) ?
					extractTextFromPdf(attachment) :
					extractText(attachment);
		}
		return "";
	}

	public static boolean getBooleanData(String aKey, AbstractPage abstractPage) {
		// Reads a text property. saveBooleanData removes the property for false, so absence stands
		// for false.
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
		// Found through the "bravelixCore" velocity bridge, not through ComalaAccessor. The
		// instanceof test also covers null.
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
		// Date(0) is the epoch, so comments from any date are included.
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
		// When "confluence.cluster.home" is set the shared home is used, otherwise the local home.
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
			// Any failure, such as no servlet context outside a request, gives "".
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
		// Thread-local, so it is null for anonymous users and on threads the current user was not
		// set for.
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
			// Non-numeric or null text gives null rather than an exception.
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
		// Example: "com.atlassian.confluence.pages.Page-12345" gives "12345". A handle without "-"
		// gives null.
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
		// The stored value must be a JSON array of strings. A missing property gives an empty
		// list.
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
		// The content id is always built with the PAGE content type, whatever kind of content ceo
		// is.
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
		// Without a page the site home page is tried, then any page at all. When none is found,
		// the context gets a null page context.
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
			// Null cookies and null names are skipped, and the first matching name wins.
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
			// When a name repeats, the last cookie's value is kept.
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
		// No cookies gives an empty array, so callers can always loop.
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
		// A null page gives 0.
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
		// The parent directory of the external development file. getText reads every .properties
		// file there.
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
		// Only "Edit" restrictions are read. No restriction gives an empty list.
		if (abstractPage.hasPermissions("Edit")) {
			ContentPermissionSet permissions = abstractPage
					.getContentPermissionSet("Edit");
			return permissions.getGroupNames();
		}
		return new ArrayList<String>();
	}

	public static String getEditPermissionsUserString(AbstractPage abstractPage) {
		// No restriction gives null here, while getEditPermissionsGroupString gives "".
		if (abstractPage.hasPermissions("Edit")) {
			ContentPermissionSet permissions = abstractPage
					.getContentPermissionSet("Edit");
			return StringUtils.join(
				GeneralUtil.escapeCommas(permissions.getUserNames()).iterator(),
				", ");
		}
		return null;
	}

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
		// Handles without "-" give null before splitting.
		if (handleString.indexOf("-") == -1) {
			return null;
		}
		// Example: "com.atlassian.confluence.pages.Page-12345" has the class name first and the id
		// last. Types other than page, blog post, attachment or comment give null.
		BravelixList<String> bits = new BravelixList<String>(BravelixString.split(handleString, "-"));
		String type = bits.first();
		String id = bits.last();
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
		// Type names are lowercase: "page", "blogpost", "attachment" or "comment". Anything else
		// gives null.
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
			// The body of the first excerpt macro is rendered in the page's context. A conversion
			// failure is logged, and the page's own excerpt is used instead.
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
			// A null user checks the anonymous permission.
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
		// A missing group or space gives an empty list.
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
		// groupName is checked only after the group lookup, which logs an error for it.
		if (groupName == null || group == null) {
			return null;
		}
		// Local members are read first. External members are read only when there are no local
		// ones.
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
	    // A default Settings object is used when the settings manager is not registered.
	    return getPageViewSettingsManager() == null ? new Settings() : getPageViewSettingsManager().getGlobalSettings();
	}

	public static Group getGroup(String groupName) {
		try {
			// Failures are logged and give null.
			return getGroupManager().getGroup(groupName);
		}
		catch (Exception e) {
			BravelixLog.logError("Unable to get group: " + groupName, e);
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
			// With includeDisabled false, deactivated users are left out.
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
		// An empty list when there is no request.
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
		// An empty map when there is no request.
		return (request == null) ? new HashMap() : request.getParameterMap();
	}

	public static String getHttpScheme() {
		HttpServletRequest request = getServletRequest();
		// "http" when there is no request.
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
		// Tries the name with "png", then "gif", then "jpg", and the first one found wins.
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
		// A null attachment gives "", while the other path helpers return null.
		if (attachment == null) {
			return "";
		}
		String downloadPath = getContextPath() + attachment.getDownloadPath();
		// Unless ignoreThumbnails is set, png, gif and jpg files are pointed at their thumbnails.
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
			// The choice is made by file name only, through BravelixFile.isImage.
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
		// A null space gives "".
		return getLabelString(aSpace == null ? "" : aSpace.getKey());
	}

	public static String getLabelString(String spaceKey) {
		if (!BravelixString.isSet(spaceKey)) {
			return "";
		}
		// Space labels come from SpaceLabelsCache, not from the label manager.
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
		return getPageManager().getNextVersion(abstractPage);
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
		// An existing page is returned as is, with no change to its content, parent or dates.
		Page page = getPage(aSpace.getKey(), pageTitle);
		if (page != null) {
			return page;
		}
		try {
			return createPage(aSpace, pageTitle, xhtmlContent, notify,
					parentPage, createDate, updateDate);
		}
		catch (Exception e) {
			// A failed creation is logged and gives null, and is not thrown.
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
		// The wiki markup is converted in the parent's context, or in the space home page's when
		// there is no parent.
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

	public static AbstractPage getPage(Attachment anAttachment) {
		// Attachments whose container is not a page or blog post give null.
		ContentEntityObject ceo = anAttachment.getContainer();
		return ceo instanceof AbstractPage ? (AbstractPage) ceo : null;
	}

	public static AbstractPage getPage(Comment aComment) {
		ContentEntityObject owner = aComment.getContainer();
		return (owner instanceof AbstractPage ? (AbstractPage) owner : null);
	}

	public static Page getPage(String aSpaceKey, String aPageTitle) {
		// A blank title gives null without a lookup.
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
		// The base URL itself, or followed by "/", gives the site home page.
		if (getBaseUrl().equals(url) || getBaseUrl().equals(url + "/")) {
			return getSiteHomePage();
		}
		int index = url.indexOf(getBaseUrl());
		if (index != (-1)) {
			url = url.substring(getBaseUrl().length() + 1);
		}
		index = url.indexOf(getContextPath());
		// The same is done for the context path when it is not empty.
		if ((getContextPath().length() > 0) && (index != (-1))) {
			url = url.substring(getContextPath().length() + 1);
		}

		// Drop any anchor before parsing
		//
		url = BravelixString.split(url, "#").first();
		// "pages/viewpage.action?pageId=123" gives the id "123". Extra parameters with "=" make
		// more than two tokens, which gives null.
		if (url.contains("pages/viewpage.action?pageId=")) {
			StringTokenizer tokenizer = new StringTokenizer(url, "=");
			if (tokenizer.countTokens() != 2) {
				return null;
			}
			tokenizer.nextToken(); // Skip page URL
			String pageId = tokenizer.nextToken();
			return getPageOrBlogPost(pageId);
		}

		// The token count picks the form. "display/DOC" (2) gives the space home page,
		// "display/DOC/Home" (3) gives a page, and "display/DOC/2013/09/24/Title" (6) gives a blog
		// post by day. Other counts give null.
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
			// Titles arrive URL-encoded, for example "My+Page", and are decoded before the lookup.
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
		// Accepts link markup such as "DOC:Home" or "[DOC:Home]".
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
		// Results other than pages and blog posts give null.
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
		// Only the title is HTML-encoded. The URL is inserted as getPageURL returns it.
		builder.append(GeneralUtil.htmlEncode(abstractPage.getTitle()));
		builder.append("</a>");
		return builder.toString();
	}

	public static JSONArray getPageMetadata(AbstractPage fromPage,
			List<String> patterns) {
		JSONArray metadata = new JSONArray();
		PropertySet propertySet = getPropertySetManager().getPropertySet(
				fromPage);
		// Writes entries in the format applyPageMetadata reads. Properties of unknown type are
		// logged and left out, because continue skips the put.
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
		return getPageManager().getById(pageId);
	}

	public static AbstractPage getPageOrBlogPost(String pageIdAsString) {
		try {
			// Non-numeric or null text gives null.
			return getPageOrBlogPost(Long.parseLong(pageIdAsString));
		}
		catch (NumberFormatException ex) {

			// Return null if the page ID is not a number.
			//
			return null;
		}
	}

	public static AbstractPage getPageOrBlogPost(SearchResult searchResult) {
		// Results other than pages and blog posts give a null id, and so a null page.
		return getPageOrBlogPost(getPageId(searchResult));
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
		// Adds "?" or "&" as needed. paramString is appended as given, so it must already be
		// URL-encoded.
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
		// The parent must be viewable, otherwise the result is empty. Children are then sorted by
		// title.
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
			// Only the content-level "View" restriction is checked here. Space view permission was
			// checked above.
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
		// A null include list ends the recursion below with an empty list.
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
		// The recursive call uses the exclude names as includes and null as excludes. Its own
		// recursive call hits the null check, so the depth is at most two.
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
		// The personal-namespace "favourite" label owned by the current user.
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
		// A null user gives false without a lookup.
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
		// Personal space keys are "~" followed by the username.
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
		return getPageManager().getPreviousVersion(abstractPage);
	}

	public static Comment getPreviousVersion(Comment comment) {
		if (comment == null) {
			return null;
		}
		return (Comment) getContentEntityManager().getPreviousVersion(comment);
	}

	public static int getPreviousVersionNumber(AbstractPage abstractPage) {
		AbstractPage previous = getPreviousVersion(abstractPage);
		// No previous version gives 0.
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
		// Without Comala the content itself is returned. With Comala and nothing published, the
		// result is null.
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
		// Outside a WebWork action the static HTTP context is tried. The result can still be null.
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
		// Requires a current request. getSession creates a session when none exists yet.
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
		// The user preference "dashboard" means there is no home page.
		if ("dashboard".equals(userLanding)) {

			// Use the dashboard
			//
			return null;
		}
		// A user home space that does not exist falls back to the site home space.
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
		// The fallback "/dashboard.action" has no context path, just like getUrlPath.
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
		// Uses the space of the current version of the page.
		return aPage == null ? null : getCurrent(aPage).getSpace();
	}

	public static Space getSpace(AbstractLabelableEntityObject labellable) {
		// Attachments and comments resolve through their containing page. Other types give null.
		if (labellable instanceof AbstractPage) {
			return getSpace((AbstractPage) labellable);
		}
		else if (labellable instanceof Attachment) {
			return getSpace(getPage((Attachment) labellable));
		}
		else if (labellable instanceof Comment) {
			return getSpace(getPage((Comment) labellable));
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
		// The text is the body of the space description.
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

	/* Checks for logo for given space. If none, checks for global logo. If
	 * none, use a default logo.
	 */
	public static String getSpaceLogo(Space space) {
		if (space == null)
			return "";

		// A space logo is the attachment named after the space key on the space description. After
		// that the global "global.logo" is tried, then the default SVG, always with the context
		// path.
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
		// Category names become "team:" labels before the lookup (see spaceCategoryAsLabel).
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
		// Unknown category names are skipped, so the result may be shorter than the input.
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
			// Keys that are not strings are skipped.
			if (!(key instanceof String))
				continue;
			if ((BravelixString.matchesAnyPattern(key, patterns))) {
				Object value = settings.get(key);
				JSONObject property = new JSONObject();
				property.put("key", key);
				// Only string values and maps of string values are written, as "string" and "map"
				// entries. Other values are skipped.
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
		// Gives "pluginKey:moduleKey".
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
		// A null list falls back to the overload without arguments.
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
			// In developer mode, a .properties file changed after the last load clears the cache,
			// so the next lookup rereads every file.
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
				// Files are merged in the order listFiles returns them, which is not defined. A
				// key present in several files keeps the value read last.
				for (File propertiesFile : propertiesFiles) {
					if ("properties".equals(BravelixFile.fileExtension(
							propertiesFile))) {
						// Remembers the newest modification time, so later calls can detect
						// changes.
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

					// With no arguments, each brace gets a leading quote so MessageFormat does not
					// read it as a placeholder. Values that already hold quoted braces are left as
					// they are.
					value = value.replaceAll("\\{", "'{");
					value = value.replaceAll("\\}", "'}");
				}
				try {
					return MessageFormat.format(value, args);
				}
				catch (IllegalArgumentException ex) {
					// A formatting failure is logged at debug level, and the lookup falls through
					// to Confluence's bundled text.
					BravelixLog.logDebug(
							"Error formatting internationalized string with key: "
									+ "\""
									+ key
									+ "\""
									+ " and params: " + Arrays.toString(args));
				}
			} else if (key.startsWith("com.bravelix.")) {
				// A "com.bravelix." key missing from the developer files gives "" instead of the
				// bundled text.
				return "";
			}
		}
		// Used outside developer mode, for blank keys, and when developer formatting fails.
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
		return Calendar.getInstance(timeZone.getWrappedTimeZone());
	}

	/** If anonymous or before web server setup is complete: retrieves the time
	 * zone from the Confluence global settings; otherwise, retrieves the time
	 * zone from the preferences of the current user. */
	public static TimeZone getTimeZone() {

		// Before setup completes, or for anonymous users, the global time zone is used.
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
		// "GMT" is used as the UTC zone.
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
		// Profiles are addressed as "/display/~" followed by the username.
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
		return new UserHistoryHelper(
						getConfluenceUser(), getContentEntityManager(),
						getPermissionManager()).getHistoryContent(new ContentTypeEnum[0]);
	}

	/** Gets space key for the home page of the user.
	 * @return The key to the home page of the user or null if there is none.
	 */
	public static String getUserHomeSpaceKey() {
		if (isAnonymousUser())
			return null;
		// Reads "confluence.user.site.homepage". A blank value gives null.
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
		// Users without a profile picture get the anonymous SVG.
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

		// Personal keys come first, then business keys. ListOrderedMap keeps that order, and blank
		// values are left out.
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
		// On the release view the published version is shown, or ceo itself when nothing is
		// published.
		if (getServletRequest() != null) {
			if (getServletRequest().getRequestURI().endsWith(
					"/pages/releaseview.action")) {
				ContentEntityObject published
						= getPublishedComalaWorkflowsVersion(ceo);
				return (published == null) ? ceo : published;
			}
		}

		// ceo must be a page or blog post for this cast. Editors see ceo as given.
		if (canEdit((AbstractPage) ceo)) {
			return ceo;
		}

		// Others get the published version, which is null when the workflow has nothing published.
		return getPublishedComalaWorkflowsVersion(ceo);
	}

	/* Gets the file names of all the video attachments for page. */
	public static List<String> getVideoAttachmentNames(
			AbstractPage abstractPage) {
		List<String> names = new ArrayList<String>();
		if (abstractPage == null) {
			return names;
		}
		for (Attachment attachment : getVideoAttachments(abstractPage)) {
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
		for (Attachment attachment : getAttachments(abstractPage)) {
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
		// Only "View" restrictions are read. No restriction gives an empty list.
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
		// Page 0 with the full available size returns every matching space.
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

  /**
   * Only grant a space permission if it hasn't already been granted directly.
   * 
   * @param permission
   */
  public static void grantSpacePermission(SpacePermission permission) {
    Space space = permission.getSpace();
    String type = permission.getType();
    String groupName = permission.getGroup();
    ConfluenceUser user = permission.getUserSubject();

    // Group grants are checked against the group and user grants against the user's direct
    // permission. Anonymous grants check the anonymous permission.
    if (BravelixString.isSet(groupName)) {
      if (hasSpacePermissionForGroup(type, space, groupName))
        return;
    } else if (user != null) {
      if (hasSpacePermissionAsUser(type, space, user))
        return;
    } else {
      if (hasSpacePermission(type, space, (ConfluenceUser) null))
        return;
    }

    // An existing grant returned early above, so the space never holds the permission twice. It is
    // added to the space and then saved.
    space.addPermission(permission);
    getSpacePermissionManager().savePermission(permission);
  }

  /**
   * Grant the current user a permission to a space
   * 
   * @param permission
   * @param aSpace
   */
  public static void grantSpacePermission(String permission, Space aSpace) {
    grantSpacePermission(permission, aSpace, getConfluenceUser());
  }

  /**
   * Grant a user a permission to a space
   * 
   * @param permission
   * @param aSpace
   * @param aUser
   */
  public static void grantSpacePermission(String permission, Space aSpace,
    ConfluenceUser aUser) {
    grantSpacePermission(SpacePermission.createUserSpacePermission(permission,
      aSpace, aUser));
  }

  /**
   * Grant anyone a particular permission to a space
   * 
   * @param permission
   * @param aSpace
   */
  public static void grantSpacePermissionToAnonymous(String permission,
    Space aSpace) {
    // A null user subject makes this an anonymous grant.
    grantSpacePermission(SpacePermission.createUserSpacePermission(permission,
      aSpace, (ConfluenceUser) null));
  }

  /**
   * Grant a particular permission to a group for a space
   * 
   * @param permission
   * @param aSpace
   * @param groupName
   */
  public static void grantSpacePermissionToGroup(String permission,
    Space aSpace, String groupName) {
    grantSpacePermission(SpacePermission.createGroupSpacePermission(permission,
      aSpace, groupName));
  }

  /**
   * Grant the current user a list of permissions to a space
   * 
   * @param permissions
   * @param aSpace
   */
  public static void grantSpacePermissions(List<String> permissions,
    Space aSpace) {
    grantSpacePermissions(permissions, aSpace, getConfluenceUser());
  }

  /**
   * Grant a user a list of permissions to a space
   * 
   * @param permissions
   * @param aSpace
   * @param aUser
   */
  public static void grantSpacePermissions(List<String> permissions,
    Space aSpace, ConfluenceUser aUser) {
    for (String permission : permissions)
      grantSpacePermission(permission, aSpace, aUser);
  }

  /**
   * Grant anyone a list of permissions to a space
   * 
   * @param permissions
   * @param aSpace
   */
  public static void grantSpacePermissionsToAnonymous(
    List<String> permissions, Space aSpace) {
    for (String permission : permissions)
      grantSpacePermissionToAnonymous(permission, aSpace);
  }

  /**
   * Grant a list of permissions to a group for a space
   * 
   * @param permissions
   * @param aSpace
   * @param groupName
   */
  public static void grantSpacePermissionsToGroup(List<String> permissions,
    Space aSpace, String groupName) {
    for (String permission : permissions)
      grantSpacePermissionToGroup(permission, aSpace, groupName);
  }

  /**
   * Check whether an entity object has every label in the list taking into
   * account "not" labels, which begin with a ~.
   * 
   * @param labelable
   * @param labels
   * @return true is a page has all the labels or false otherwise
   */
  public static boolean hasAllLabels(AbstractLabelableEntityObject labelable,
    List<String> labels) {
    // A null entity or list gives false. An empty list gives true.
    if (labelable == null || labels == null)
      return false;
    for (String label : labels) {
      if (!hasLabel(labelable, label))
        return false;
    }
    return true;
  }

  /**
   * Determine if the current user has all the permissions for this space
   */
  public static boolean hasAllSpacePermissions(List<String> permissions,
    Space aSpace) {
    return hasAllSpacePermissions(permissions, aSpace, getConfluenceUser());
  }

  /**
   * Determine if a user has all the permissions for this space
   */
  public static boolean hasAllSpacePermissions(List<String> permissions,
    Space aSpace, ConfluenceUser aUser) {
    for (String permission : permissions) {
      if (!hasSpacePermission(permission, aSpace, aUser))
        return false;
    }
    return true;
  }

  /**
   * Check whether an entity object has a label taking into account "not" labels,
   * which begin with a ~.
   * 
   * @param labelable
   * @param labels
   * @return true if the entity has any of the labels or false otherwise
   */
  public static boolean hasAnyLabel(AbstractLabelableEntityObject labelable,
    List<String> labels) {
    // A null entity or list gives false, and so does an empty list.
    if (labelable == null || labels == null)
      return false;
    for (String label : labels) {
      if (hasLabel(labelable, label))
        return true;
    }
    return false;
  }

  /**
   * Determines whether the current user has create permission
   * 
   * @param container
   *          is the place where the content is created
   * @param contentType
   *          is the class of content, Page.class , BlogPost.class , etc.
   * @return true if the user has permission to create content in that place
   * @see PermissionManager.hasCreatePermission
   */
  public static boolean hasCreatePermission(Object container,
    @SuppressWarnings("rawtypes") Class contentType) {
    // Confluence administrators always pass, before the permission manager is asked.
    return isConfluenceAdministrator()
      || getPermissionManager().hasCreatePermission(getConfluenceUser(),
        container, contentType);
  }

  /**
   * Check whether entity has a label taking into account "not" labels, which
   * start with a ~.
   * 
   * @param labelable
   *          an entity, like a page
   * @param aLabel
   *          the label to test for
   * @return true or false depending on whether the entity has the label.
   */
  public static boolean hasLabel(AbstractLabelableEntityObject labelable,
    String aLabel) {

    if (labelable == null || !BravelixString.isSet(aLabel))
      return false;

    // A leading "~" negates the test. With "draft" on a page, "draft" gives true and "~draft"
    // gives false. For a label unknown to Confluence, "x" gives false and "~x" gives true.
    boolean not = aLabel.startsWith("~");
    if (not)
      aLabel = aLabel.substring(1);

    // The label must exist globally before the entity's labels are searched.
    Label label = getLabelManager().getLabel(aLabel);
    if (label == null)
      return not;

    boolean hasLabel = false;
    Collection<Label> labels = labelable.getLabels();
    for (Label candidateLabel : labels) {
      if (candidateLabel.equals(label)) {
        hasLabel = true;
        break;
      }
    }

    return not ? !hasLabel : hasLabel;
  }

  /**
   * Check whether an entity exists and whether it has labels.
   * 
   * @param labelable
   *          a entity
   * @return true if it is not null and it has labels or false otherwise
   */
  public static boolean hasLabels(AbstractLabelableEntityObject labelable) {
    return labelable != null && labelable.getLabelCount() > 0;
  }

  /**
   * Check whether an entity and whether it has all the labels.
   * 
   * @param labelable
   * @param labels
   *          is a list of labels
   * @return true if the entity has all the labels or false otherwise
   */
  public static boolean hasLabels(AbstractLabelableEntityObject labelable,
    List<String> labels) {
    if (labelable == null || labels == null)
      return false;
    for (String label : labels) {
      if (!hasLabel(labelable, label))
        return false;
    }
    return true;
  }

  /**
   * Check whether page has all the labels or any labels depending upon a flag.
   * 
   * @param labelable
   * @param labels
   *          is a list of labels
   * @param matchAll
   * @return true if the entity has all of the labels or any of the
   *         labels or false otherwise
   */
  public static boolean hasLabels(AbstractLabelableEntityObject labelable,
    List<String> labels, boolean matchAll) {
    if (labelable == null || labels == null)
      return false;
    // With matchAll the rules are those of the two-argument overload. Otherwise one present label
    // is enough.
    if (matchAll)
      return hasLabels(labelable, labels);

    for (String label : labels) {
      if (hasLabel(labelable, label))
        return true;
    }
    return false;
  }

  /**
   * Check whether page does not have any of these labels.
   * 
   * @param labelable
   *          to check
   * @param labels
   *          is a list of labels
   */
  public static boolean hasNoLabels(AbstractLabelableEntityObject labelable,
    List<String> labels) {
    // A null entity or list makes hasAnyLabel false, so this gives true.
    return !hasAnyLabel(labelable, labels);
  }

  public static boolean hasParent(Page aPage) {
    return getParent(aPage) != null;
  }

  public static boolean hasPermission(Permission permission, Object object) {
    return hasPermission(permission, object, getConfluenceUser());
  }

  public static boolean hasPermission(Permission permission, Object object,
    ConfluenceUser aUser) {
    return getPermissionManager().hasPermission(aUser, permission, object);
  }

  public static boolean hasPermission(Permission permission, String spaceKey) {
    return hasPermission(permission, getSpace(spaceKey));
  }

  public static boolean hasPermissionNoExemptions(User aUser,
    Permission permission, Object object) {
    return getPermissionManager().hasPermissionNoExemptions(aUser, permission,
      object);
  }

  public static boolean hasPermittedChildren(Page aPage) {
    // Make the sure user has permission to view the page too
    if (!getPermissionManager().hasPermission(getConfluenceUser(),
      Permission.VIEW, aPage))
      return false;

    return getContentPermissionManager().hasPermittedChildrenIgnoreInheritedPermissions(
      aPage, getConfluenceUser());
  }

  public static boolean hasRestrictions(AbstractPage aPage) {
    return (aPage != null && aPage.hasContentPermissions())
      || !getContentPermissionManager().getInheritedContentPermissionSets(
        aPage).isEmpty();
  }

  public static boolean hasServletRequest() {
    return getServletRequest() != null;
  }

  public static boolean hasSpacePermission(String permissionType, Space aSpace) {
    return getSpacePermissionManager().hasPermission(permissionType, aSpace,
      getConfluenceUser());
  }

  /**
   * If aUser is not null, check if they have the permission through one of
   * their groups or directly. Otherwise, check the permission for anonymous
   * users.
   */
  public static boolean hasSpacePermission(String permissionType, Space aSpace,
    ConfluenceUser aUser) {
    // A null user checks the anonymous permission.
    if (aUser == null)
      return hasSpacePermissionForAnonymous(permissionType, aSpace);
    // Group grants are checked first, then direct grants on the space, with users compared by key.
    List<String> groupNames = getGroupNames(aUser);
    for (String groupName : groupNames) {
      // If the group has permission
      if (hasSpacePermissionForGroup(permissionType, aSpace, groupName))
        return true;
    }
    for (SpacePermission permission : aSpace.getPermissions()) {
	  if (Confluence.equals(permission.getUserSubject(), aUser) && permissionType.equals(permission.getType()))
        return true;
    }
    return false;
  }

  public static boolean hasSpacePermissionAsUser(String permissionType,
    Space aSpace, User aUser) {
    // The user is resolved again by name, and only a direct user grant counts.
    ConfluenceUser user = getConfluenceUser(aUser.getName());
    SpacePermission constructedPermission = SpacePermission.createUserSpacePermission(
      permissionType, aSpace, user);
    return getSpacePermissionManager().permissionExists(constructedPermission);
  }

  public static boolean hasSpacePermissionForAnonymous(String permissionType,
    Space aSpace) {
    return getSpacePermissionManager().hasPermission(permissionType, aSpace,
      (ConfluenceUser) null);
  }

  public static boolean hasSpacePermissionForGroup(String permissionType,
    Space aSpace, String groupName) {
    // A blank group name gives false without a search.
    if (!BravelixString.isSet(groupName))
      return false;
    for (SpacePermission permission : aSpace.getPermissions()) {
      if (groupName.equals(permission.getGroup())
          && permissionType.equals(permission.getType()))
        return true;
    }
    return false;
  }
  /**
   * 
   * Check if an add-on plugin is enabled.
   * 
   * @param pluginKey
   *        is the key of the plugin such as is defined in atlassian-plugin.xml
   */
  public static boolean isAddOnEnabled(String pluginKey) {
    return getPluginAccessor().isPluginEnabled(pluginKey);
  }

  /**
   * 
   * Check if an add-on plugin module is enabled.
   * 
   * @param completeKey
   *        is the complete key of the plugin module
   */
  public static boolean isAddOnModuleEnabled(String completeKey) {
    return getPluginAccessor().isPluginModuleEnabled(completeKey);
  }

  public static boolean isAnonymousUser() {
    return !(getConfluenceUser() != null);
  }

  public static boolean isBlog(AbstractPage aPage) {
    // isBlog ignores case, while isPage compares exactly.
    return aPage != null && aPage.getType().equalsIgnoreCase("blogpost");
  }

  public static boolean isBlog(long pageId) {
    return isBlog(getPageOrBlogPost(pageId));
  }

  public static boolean isBlog(String pageIdAsString) {
    return isBlog(getPageOrBlogPost(pageIdAsString));
  }

  /**
   * Check if the current page load is a refresh/reload
   */
  public static boolean isBrowserReload() {
    HttpServletRequest request = getServletRequest();
    return request != null && "no-cache".equals(request.getHeader("Pragma"))
      && "no-cache".equals(request.getHeader("Cache-Control"));
  }

  public static boolean isChildOfHome(Page aPage) {
    return isHomePage(getParent(aPage));
  }

  public static boolean isConfluenceAdministrator() {
    return isConfluenceAdministrator(getConfluenceUser());
  }

  public static boolean isConfluenceAdministrator(ConfluenceUser confluenceUser) {
    return getPermissionManager().isConfluenceAdministrator(confluenceUser);
  }

  public static boolean isConfluenceVersionAtLeast(String versionString) {
    // Versions are compared part by part. "5.10.2" against "5.9" gives true, because 10 > 9. "5.9"
    // against "5.9" gives true, and "5.9" against "5.9.1" gives false.
    String[] currentVersion = getConfluenceVersionNumber().split("\\.");
    String[] compareVersion = versionString.split("\\.");

    Integer i = 0;
    while (i < currentVersion.length && i < compareVersion.length) {
      if (!currentVersion[i].equals(compareVersion[i]))
        break;
      i++;
    }

    // All shared parts are equal, so the longer or equal-length current version passes.
    if (!(i < currentVersion.length && i < compareVersion.length))
      return currentVersion.length >= compareVersion.length;
    // The first differing parts must be plain integers, otherwise Integer.valueOf throws
    // NumberFormatException.
    return Integer.valueOf(currentVersion[i]) > Integer.valueOf(compareVersion[i]);
  }

  /**
   * Check if this dark feature is enabled.
   * 
   * @param darkFeatureKey
   * @return true for enabled and false for disabled
   */
  public static boolean isDarkFeatureEnabled(String darkFeatureKey) {
    return getDarkFeaturesManager().getDarkFeatures(getConfluenceUser()).isFeatureEnabled(
      darkFeatureKey);
  }

  /**
   * Check if the user is deactivated.
   * 
   * @param user
   * @return true if the user is deactivated or false otherwise
   */
  public static boolean isDeactivated(User user) {
    return getUserAccessor().isDeactivated(user);
  }

  public static boolean isDeleted(AbstractPage abstractPage) {
    return abstractPage.isDeleted();
  }

  /**
   * Boolean test to determine whether a page is marked as a favorite
   * 
   * @param abstractPage
   *          a page or blog to test
   * @return true or false depending on whether the page is a favorite
   */
  public static boolean isFavorite(AbstractPage abstractPage) {
    return abstractPage != null
      && abstractPage.isFavourite(getConfluenceUser());
  }

  /**
   * Boolean test to determine whether a space is marked as a favorite
   * 
   * @param aSpace
   *          a space to test
   * @return true or false depending on whether the space is a favorite
   */
  public static boolean isFavorite(Space aSpace) {
    // Spaces store the favourite mark on their description.
    return aSpace != null
      && aSpace.getDescription().isFavourite(getConfluenceUser());
  }

  public static boolean isGroupMember(String groupName) {
    return !isAnonymousUser() && isGroupMember(getConfluenceUser(), groupName);
  }

  public static boolean isGroupMember(ConfluenceUser user, String groupName) {
    // A null user or a blank group name gives false.
    return user != null && BravelixString.isSet(groupName)
      && getGroupNames(user).contains(groupName);
  }

  public static boolean isGroupMember(Group group) {
    return isGroupMember(getConfluenceUser(), group);
  }

  public static boolean isGroupMember(User user, Group group) {
    if (group == null)
      return false;

    return getUserAccessor().hasMembership(group, user);
  }

  public static boolean isGroupMember(List<String> groupNames) {
    return isGroupMember(getConfluenceUser(), groupNames);
  }

  public static boolean isGroupMember(ConfluenceUser user,
    List<String> groupNames) {
    if (user == null)
      return false;

    for (String groupName : groupNames) {
      if (isGroupMember(user, groupName))
        return true;
    }
    return false;
  }

  /**
   * @return true if the page is viewing an historical version of a page
   */
  public static boolean isHistorical(AbstractPage abstractPage) {
    return abstractPage != null && abstractPage.isLatestVersion() == false;
  }

  public static boolean isHomePage(AbstractPage abstractPage) {
    // The space home page is found from the page's current space.
    return isPage(abstractPage)
      && abstractPage.equals(getSpace(abstractPage).getHomePage());
  }

  public static boolean isMobile() {
    return (getServletRequest() == null);
  }

  public static boolean isNewDashboardEnabledForCurrentUser() {
    // The feature key equals DARK_FEATURE_SIMPLE_DASHBOARD_DISABLED. Before Confluence 5.9 this is
    // always false.
    if (isConfluenceVersionAtLeast("5.9")) {
		return !getDarkFeaturesManager()
          .getDarkFeatures(getConfluenceUser())
          .isFeatureEnabled("simple.dashboard.disabled");
    } else {
        return false;
    }
  }

  /**
   * 
   * Check if the Confluence notifications are enabled.
   */
  public static boolean isNotificationsEnabled() {
    return getPluginAccessor().isPluginEnabled(
      "com.atlassian.mywork.mywork-confluence-host-plugin");
  }

  public static boolean isPage(AbstractPage aPage) {
    return aPage != null && aPage.getType().equals("page");
  }

  public static boolean isPage(long pageId) {
    return isPage(getPageOrBlogPost(pageId));
  }

  public static boolean isPage(String pageIdAsString) {
    return isPage(getPageOrBlogPost(pageIdAsString));
  }

  /**
   * true if the page is in the subtree starting at the root page.
   * 
   * @param aPage
   *          is the candidate page
   * @param rootPage
   *          is the root page
   */
  public static boolean isPageInSubtree(Page aPage, Page rootPage) {
    // aPage itself is compared by reference. Blog posts have no ancestors, so they match only
    // their own reference.
    return aPage == rootPage || getAncestors(aPage).contains(rootPage);
  }

  public static boolean isPdf(Attachment attachment) {
    // Either a "pdf" extension or a media type containing "pdf" counts, ignoring case.
    return attachment.getFileExtension().toLowerCase().equals("pdf")
      || attachment.getMediaType().toLowerCase().indexOf("pdf") > -1;
  }

  public static boolean isRemotePageView() {
    // Matches any URI that contains "remotepageview", the value of REMOTEPAGEVIEW_URI.
    return getServletRequest() != null
      && getServletRequest().getRequestURI().contains("remotepageview");
  }

  public static boolean isRootPage(Page aPage) {
    return !hasParent(aPage);
  }

  public static boolean isSiteHomeSpace(AbstractPage abstractPage) {
    return isSiteHomeSpace(getSpace(abstractPage));
  }

  public static boolean isSiteHomeSpace(Space aSpace) {
    return aSpace != null && isSiteHomeSpace(aSpace.getKey());
  }

  public static boolean isSiteHomeSpace(String spaceKey) {
    return BravelixString.isSet(spaceKey) && spaceKey.equals(getSiteHomeSpaceKey());
  }

  public static boolean isSpace(String spaceKey) {
    return getSpace(spaceKey) != null;
  }

  /**
   * True if the current user is a system administrator
   */
  public static boolean isSystemAdministrator() {
    return getPermissionManager().hasPermission(getConfluenceUser(),
      Permission.ADMINISTER, PermissionManager.TARGET_SYSTEM);
  }

  public static boolean isUsernameValid(String username) {
    return getUser(username) != null;
  }

  public static boolean isValidConfluenceGroupName(String groupName) {
    try {
      return getConfluenceGroup(groupName) != null;
    } catch (EntityException e) {
      BravelixLog.logWarning("Confluence group not found: " + groupName);
      return false;
    }
  }

  public static boolean isValidLabelName(String labelName) {
    // The name must pass both the character check and the length check.
    return LabelUtil.isValidLabelName(labelName) &&
      LabelUtil.isValidLabelLength(labelName);
  }

  /**
   * 
   * Check whether a string is a space key
   * 
   * @return true or false depending on whether the string is not null and a
   *         valid space key
   */
  public static boolean isValidSpaceKey(String aKey) {
    // The empty check comes first, so Space.isValidSpaceKey never sees null or "".
    return !StringUtils.isEmpty(aKey) && Space.isValidSpaceKey(aKey);
  }

  /**
   * Check if the page is being viewed from in the Confluence admin console.
   */
  public static boolean isViewingAdminConsole() {
    // Requires a current request. The servlet path is read twice.
    return getServletRequest().getServletPath().startsWith("/plugins") ||
      getServletRequest().getServletPath().startsWith("/admin");
  }

  public static boolean isWatching(AbstractPage abstractPage) {
    return isWatching(getConfluenceUser(), abstractPage);
  }

  /**
   * 
   * Check whether the context user is watching a space. If it is an anonymous
   * user, false is always returned.
   */
  public static boolean isWatching(String spaceKey) {
    // Anonymous users always give false.
    return !isAnonymousUser()
      && getNotificationManager().getNotificationByUserAndSpace(
        getConfluenceUser(), spaceKey) != null;
  }

  /**
   * True if the user is watching the page or blog
   */
  public static boolean isWatching(User aUser, AbstractPage abstractPage) {
    return aUser != null && abstractPage != null
      && watchNotification(aUser, abstractPage) != null;
  }

  public static void like(ContentEntityObject ceo) {
    like(ceo, getConfluenceUser());
  }

  public static void like(ContentEntityObject ceo, ConfluenceUser aUser) {
    getLikeManager().addLike(ceo, aUser);
  }

  /**
   * Log into an anon request to get a servlet request/response
   * 
   * @param username
   * @param password
   */
  public static void login(String username, String password) throws AuthenticatorException {
    // Uses the WebWork action's request and response directly. Outside an action these may be
    // null.
    SecurityConfigFactory.getInstance().getAuthenticator().login(ServletActionContext.getRequest(),
      ServletActionContext.getResponse(), username, password, true);
  }

  public static String macroAsStorage(AbstractPage abstractPage,
    MacroDefinition macro)
    throws XhtmlException {
    // A null macro gives "".
    if (macro == null)
      return "";

    return getXhtmlContent().convertMacroDefinitionToStorage(macro,
      getConversionContext(abstractPage));
  }

  public static String macroToStorageFormat(MacroDefinition macro,
    AbstractPage abstractPage)
    throws XhtmlException {
    return getXhtmlContent().convertMacroDefinitionToStorage(macro,
      getConversionContext(abstractPage));
  }

  /**
   * Migrate the macros from Confluence Wiki markup to Confluence Storage format
   * 
   * @param wikiMarkup the string of Wiki markup text to migrate
   * @return the converted string in Storage format
   */
  public static String migrateWikiMarkupToStorage(String wikiMarkup, AbstractPage renderContextPage)
    throws WikiRenderException {
    return migrateWikiMarkupToStorage(wikiMarkup, renderContextPage,
      new ArrayList<RuntimeException>());
  }

  /**
   * Migrate the macros from Confluence Wiki markup to Confluence Storage format
   * 
   * @param wikiMarkup the wiki markup
   * @param renderContextPage
   * @param migrationExceptions collects the errors of the migration; each one
   * is logged and a WikiRenderException is thrown if there are any.
   * @return the string in storage format

   */
  public static String migrateWikiMarkupToStorage(String wikiMarkup, AbstractPage renderContextPage,
    List<RuntimeException> migrationExceptions)
    throws WikiRenderException {
    // Conversion errors are gathered in migrationExceptions rather than thrown.
    String result = getXhtmlContent().convertWikiToStorage(wikiMarkup,
      getConversionContext(renderContextPage), migrationExceptions);

    // Report exceptions
    for (RuntimeException ex : migrationExceptions) {
      BravelixLog.logError("Failed to convert wiki markup to XHTML:\n" + wikiMarkup, ex);
    }
    // Each gathered error is logged with the full markup. Any error fails the whole conversion, so
    // callers never get partly converted text.
    if (!migrationExceptions.isEmpty())
      throw new WikiRenderException("Failed to convert wiki markup to XHTML:\n" + wikiMarkup);

    return result;
  }

  /**
   * Migrate the macros from Confluence Wiki markup to Confluence Storage format
   * 
   * @param wikiMarkup the string of Wiki markup text to migrate
   * @param aSpace the space to render the markup
   * @return the converted string in Storage format
   */
  public static String migrateWikiMarkupToStorage(String wikiMarkup, Space aSpace)
    throws WikiRenderException {
    // The markup is converted in the context of the space home page.
    return migrateWikiMarkupToStorage(wikiMarkup, aSpace.getHomePage());
  }

  /**
   * Migrate the macros from Confluence Wiki markup to Confluence Storage format
   * 
   * @param wikiMarkup the wiki markup
   * @param aSpace the space to render the markup
   * @param migrationExceptions collects the errors of the migration; each one
   * is logged and a WikiRenderException is thrown if there are any.
   * @return the converted string in Storage format
   * @throws WikiRenderException
   */
  public static String migrateWikiMarkupToStorage(String wikiMarkup, Space aSpace,
    List<RuntimeException> migrationExceptions) throws WikiRenderException {

    return migrateWikiMarkupToStorage(wikiMarkup, aSpace.getHomePage(),
      migrationExceptions);
  }

  public static void moveBlogPost(BlogPost aBlogPost, Space newSpace) {
    getPageManager().moveBlogPostToTopLevel( aBlogPost, newSpace);
  }

  public static void moveBlogPost(BlogPost aBlogPost, String spaceKey) {
    moveBlogPost(aBlogPost, getSpace(spaceKey));
  }

  /**
   * Move a page to a new parent page using Confluence's built-in method.
   * 
   * @param sourcePage
   * @param targetPage
   *          is the new parent
   */
  public static void movePage(Page sourcePage, Page targetPage) {
    getPageManager().movePageAsChild(sourcePage, targetPage);
  }

  /**
   * List all spaces created in the last week that the current user can see.
   */
  public static List<Space> newSpaces() {
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date());
    // The window starts seven days before now, in the server's default time zone.
    cal.add(Calendar.DATE, -7);
    return getSpaceManager().getAllSpaces(
      SpacesQuery.newQuery().createdAfter(cal.getTime()).forUser(getConfluenceUser()).build());
  }

  public static boolean notifyUserOnOwnActions(User aUser) {
    return userPreferences(aUser).getBoolean(
      "confluence.prefs.notify.for.my.own.actions");
  }

  public static boolean pageExists(String spaceKey, String pageTitle) {
    return getPage(spaceKey, pageTitle) != null;
  }

  public static boolean pageHasAttachment(AbstractPage abstractPage,
    String fileName) {
    return abstractPage.getAttachmentNamed(fileName) != null;
  }

  public static String pageTitleFromLinkText(String linkText) {
    // "DOC:Home" gives "Home". Text without ":" is returned whole.
    int marker = linkText.indexOf(":");
    if (marker == -1)
      return linkText;
    return linkText.substring(marker + 1);
  }

  /**
   * Parse link markup as a content link.
   */
  public static GenericLinkParser parseLink(String markup) {
    // Strip matching square brackets before and after
    Pattern barePattern = Pattern.compile("^\\[(.*)]$");
    // "[DOC:Home]" becomes "DOC:Home". Brackets are removed only when both are present.
    Matcher bareContainer = barePattern.matcher(markup.trim());
    if (bareContainer.find())
      markup = bareContainer.group(1);

    GenericLinkParser linkParser = new GenericLinkParser(markup.trim());
    linkParser.parseAsContentLink();
    return linkParser;
  }

  public static Set<Space> permittedSpaces() {
    return permittedSpaces(false);
  }

	public static Set<Space> permittedSpaces(boolean includePersonalSpaces)
	{
		// Personal spaces are included only when asked for. Either way the result is a set, in no
		// order.
		if(includePersonalSpaces)
		{		
			return new HashSet<Space>(getSpaceManager().getAllSpaces(SpacesQuery.newQuery().forUser(getConfluenceUser()).build())); 
		}
		
		return new HashSet<Space>(getSpaceManager().getAllSpaces(SpacesQuery.newQuery().withSpaceType(SpaceType.GLOBAL).forUser(getConfluenceUser()).build()));
	}

	public static BufferedImage readImageAttachment( AbstractPage abstractPage,
		String attachmentName )
	{
		// A null page or blank name gives null without a lookup.
		if ( abstractPage != null && BravelixString.isSet( attachmentName))
		{
			Attachment attachment = getAttachment( abstractPage,
				attachmentName);

			return readImageAttachment( attachment);
		}

		return null;
	}

	public static BufferedImage readImageAttachment( Attachment attachment )
	{
		if ( attachment == null)
		{
			return null;
		}

		// The stream is closed by try-with-resources. Any failure logs a warning and gives null.
		try ( InputStream data = getAttachmentData( attachment))
		{
			return ImageIO.read( data);
		}
		catch ( Exception e )
		{
			BravelixLog.logWarning( "Couldn't read " + attachment);

			return null;
		}
	}

	public static void removeAttachment( Attachment attachment )
	{
		getAttachmentManager().removeAttachmentFromServer( attachment);
	}

	public static void removeComment( Comment comment )
	{
		getCommentManager().removeCommentFromObject(
			comment.getId());
	}

	public static void removeCookie( HttpServletResponse servletResponse,
		String cookieKey )
	{
		Cookie cookie = getCookie( cookieKey);

		if ( cookie != null)
		{
			// Max age 0 with path "/" tells the browser to drop the cookie. This works only if the
			// cookie was set with path "/".
			cookie.setMaxAge( 0);
			cookie.setPath( "/");
			servletResponse.addCookie( cookie);
		}
	}

	public static void removeHistoricalAttachmentVersions( AbstractPage abstractPage )
	{
		// Only historical versions of each attachment are removed, and the latest version is kept.
		List<Attachment> attachments =
			getAttachmentManager().getLatestVersionsOfAttachments( abstractPage);

		for (Attachment attachment : attachments )
		{
			removeHistoricalVersions( attachment);
		}
	}

	public static void removeHistoricalVersions( AbstractPage abstractPage )
	{
		abstractPage = getCurrent( abstractPage);
		int currentVersion = abstractPage.getVersion();

		// Walk back from the previous version, removing each older version
		for ( int previousVersion = abstractPage.getPreviousVersion();
			previousVersion != currentVersion && previousVersion > 0;
			previousVersion--)
		{
			removeVersion( abstractPage, previousVersion);
		}
	}

	public static void removeHistoricalVersions( Attachment attachment )
	{
		List<Attachment> previousVersions =
			getAttachmentManager().getPreviousVersions( attachment);

		for (Attachment previousVersion : previousVersions )
		{
			removeVersion( previousVersion);
		}
	}

	public static void removeLabel( String aLabel, Attachment attachment )
	{
		// Runs only on Confluence 5.3 or later, and removes only the first label with that name.
		if ( BravelixString.isSet( aLabel) && isConfluenceVersionAtLeast( "5.3"))
		{
			for ( Label label : attachment.getLabels())
			{
				if ( label.getName().equals( aLabel))
				{
					getLabelManager().removeLabel( attachment, label);
					break;
				}
			}

			return;
		}
	}

	public static void removeLabel( String aLabel, AbstractPage abstractPage )
	{
		if ( !BravelixString.isSet( aLabel))
		{
			return;
		}

		// Searched by exact name among the page's own labels. Labels not on the page are ignored.
		Label label = findLabel( aLabel, abstractPage);

		if ( label != null)
		{
			getLabelManager().removeLabel( abstractPage, label);
		}
	}

	public static void removeLabels( List<String> labels, AbstractPage abstractPage )
	{
		for ( String label : labels )
		{
			removeLabel( label, abstractPage);
		}
	}

	public static void removeLabels( List<String> labels, Attachment attachment )
	{
		for ( String label : labels )
		{
			removeLabel( label, attachment);
		}
	}

	public static void removeMetaData( ContentEntityObject ceo,
		String key )
	{
		getContentPropertyManager().removeProperty(
			ceo, key);
	}

	public static void removeSpaceLabel( Label aLabel, String spaceKey )
		throws Exception
	{
		removeSpaceLabel( aLabel, getSpace( spaceKey));
	}

	public static void removeSpaceLabel( Label aLabel, Space aSpace )
		throws Exception
	{
		// Space labels live on the space description.
		getLabelManager().removeLabel( aSpace.getDescription(), aLabel);
	}

	public static void removeSpacePermissionFromGroup( String permission,
		Space aSpace, String groupName )
	{
		// When the group lacks the permission, nothing happens.
		if ( !hasSpacePermissionForGroup( permission, aSpace, groupName))
		{
			return;
		}

		aSpace.removePermission(
			SpacePermission.createGroupSpacePermission( permission, aSpace, groupName));
	}

	public static void removeSpacePermissionsFromGroup( List<String> permissions,
		Space aSpace, String groupName )
	{
		for ( String permission : permissions )
		{
			removeSpacePermissionFromGroup( permission, aSpace, groupName);
		}
	}

	public static void removeUserFromGroup( String groupName )
		throws EntityException
	{
		removeUserFromGroup( getConfluenceUser(), groupName);
	}

	public static void removeUserFromGroup( User aUser, String groupName )
		throws EntityException
	{
		// A null user or an unknown group is a no-op.
		if ( aUser == null)
		{
			return;
		}

		Group group = getGroup( groupName);
		if ( group == null)
		{
			return;
		}

		getGroupManager().removeMembership( group, aUser);
	}

	public static void removeVersion( AbstractPage abstractPage, int version )
	{
		ContentEntityObject ceo = getPageVersion( abstractPage, version);

		// A version that does not exist is skipped.
		if ( ceo != null)
		{
			getPageManager().removeHistoricalVersion( ceo);
		}
	}

	public static void removeVersion( Attachment attachmentVersion )
	{
		getAttachmentManager().removeAttachmentVersionFromServer( attachmentVersion);
	}

	public static String render( AbstractPage abstractPage )
	{
		// The page is rendered in its own context.
		return render( abstractPage, abstractPage);
	}

	public static String render( AbstractPage abstractPage,
		String renderContextPageIdAsString )
	{
		return render( abstractPage, getPageOrBlogPost( renderContextPageIdAsString));
	}

	public static String render( AbstractPage abstractPage,
		AbstractPage renderContextPage )
	{
		// A null page gives "". A null context page falls back to the page itself.
		if ( abstractPage == null)
		{
			return "";
		}

		if ( renderContextPage == null)
		{
			renderContextPage = abstractPage;
		}

		// The body comes from getBodyAsString, so the version rendered depends on the current
		// request and user.
		return render( getBodyAsString( abstractPage), renderContextPage);
	}

	public static String render( long pageId )
	{
		return render( getPageOrBlogPost( pageId));
	}

	public static String render( String spaceKey, String pageTitle )
	{
		return render( getPage( spaceKey, pageTitle));
	}

	public static String render( MacroDefinition macro, AbstractPage abstractPage )
		throws XhtmlException, XMLStreamException
	{
		try
		{
			// The macro is converted to storage format and then to view. Any failure is logged and
			// gives "".
			ConversionContext context = getConversionContext( abstractPage);
			String storageFragment =
				getXhtmlContent().convertMacroDefinitionToStorage( macro, context);

			return getXhtmlContent().convertStorageToView( storageFragment, context);
		}
		catch ( Exception ex )
		{
			BravelixLog.logWarning( "Unable to render page " + abstractPage +
				" due to the following exception:", ex);

			return "";
		}
	}

	public static String render( String xhtmlContent, AbstractPage renderContextPage )
	{
		// Blank content gives "" without rendering.
		return !BravelixString.isSet( xhtmlContent) ? "" :
			getViewRenderer().render( xhtmlContent, getConversionContext( renderContextPage));
	}

	public static String renderComment( Comment comment )
	{
		ContentEntityObject ceo = comment.getContainer();

		// Comments on containers other than pages or blog posts render as "".
		if ( !( ceo instanceof AbstractPage))
		{
			return "";
		}

		return render( comment.getBodyAsString(), (AbstractPage)ceo);
	}

	public static String renderPluginResourceWithVelocityContext( String filePathName,
		Context velocityContext )
		throws IOException
	{
		// In developer mode templates are read straight from the server's file system
		if ( ExternalDevelopmentMode.isDeveloperMode())
		{
			// In developer mode the template is read straight from the file system and rendered as
			// content.
			String filePath = ThemeResourceServlet.getServerFileLocation( filePathName);
			String templateContent = BravelixFile.readFile( filePath);

			return VelocityUtils.getRenderedContent( templateContent, velocityContext);
		}

		// Template paths need a leading "/".
		if ( !filePathName.startsWith( "/"))
		{
			filePathName = "/" + filePathName;
		}

		return VelocityUtils.getRenderedTemplate( filePathName, velocityContext);
	}

	public static String renderWikiMarkup( String wikiMarkup, AbstractPage renderContextPage )
		throws WikiRenderException
	{
		String storageFormat = migrateWikiMarkupToStorage( wikiMarkup, renderContextPage);

		return render( storageFormat, renderContextPage);
	}

	public static String renderWithVelocityContext( String filePathName, Map velocityContext )
		throws IOException
	{
		String extraResourceLocation = "";

		// Split off the leading directory, if there is one
		int split = filePathName.indexOf( "/");
		// The platform file separator is tried when there is no "/".
		if ( split == -1)
		{
			split = filePathName.indexOf( BravelixFile.separator());
		}

		if ( split != -1)
		{
			extraResourceLocation = filePathName.substring( 0, split + 1);
			filePathName = filePathName.substring( split + 1);
		}

		String resourcePath = extraResourceLocation + filePathName;
		String filePath = ExternalDevelopmentMode.isDeveloperMode() ?
			ThemeResourceServlet.getServerFileLocation( resourcePath) : resourcePath;

		if ( ExternalDevelopmentMode.isDeveloperMode())
		{
			String templateContent = BravelixFile.readFile( filePath);

			return VelocityUtils.getRenderedContent( templateContent, velocityContext);
		}

		return VelocityUtils.getRenderedTemplate( filePath, velocityContext);
	}

	public static void restorePage( AbstractPage abstractPage )
	{
		getPageManager().restorePage( abstractPage);
	}

	public static void saveBooleanData( String aKey, boolean booleanValue,
		AbstractPage abstractPage )
	{
		// false removes the property, so absence and false read alike.
		if ( booleanValue)
		{
			getContentPropertyManager().setStringProperty( abstractPage, aKey,
				BravelixBoolean.valueFromBoolean( booleanValue));
		}
		else
		{
			getContentPropertyManager().removeProperty( abstractPage, aKey);
		}
	}

	public static void saveBooleanData( String aKey, boolean booleanValue,
		Draft aDraft )
	{
		if ( booleanValue)
		{
			getContentPropertyManager().setStringProperty( aDraft, aKey,
				BravelixBoolean.valueFromBoolean( booleanValue));
		}
		else
		{
			getContentPropertyManager().removeProperty( aDraft, aKey);
		}
	}

	public static void saveContentProperty( ContentEntityObject ceo, String key,
		List<String> valueList )
	{
		JSONArray jsonArray = new JSONArray();

		for ( String value : valueList )
		{
			jsonArray.put( value);
		}

		// An empty list deletes the property.
		saveContentProperty( ceo, key,
			valueList.isEmpty() ? null : new JsonString( jsonArray.toString()));
	}

	public static void saveContentProperty( ContentEntityObject ceo, String key,
		JsonString jsonString )
	{
		// The content id is always built with the PAGE content type.
		ContentId apiPageId = ContentId.of( ContentType.PAGE, ceo.getId());
		JsonContentProperty.ContentPropertyBuilder builder = JsonContentProperty.builder()
			.content( Reference.to( Content.builder().id( apiPageId).build()))
			.key( key)
			.value( jsonString);

		Option<JsonContentProperty> foundPropertyOpt = getContentPropertyService()
			.find( new Expansion[0])
			.withContentId( apiPageId)
			.withPropertyKey( key)
			.fetchOne();

		// A null value deletes the property; otherwise update or create it
		if ( jsonString == null)
		{
			// A null value deletes an existing property. When there is none, nothing happens.
			if ( foundPropertyOpt.isDefined())
			{
				getContentPropertyService().delete( foundPropertyOpt.getOrNull());
			}
		}
		else if ( foundPropertyOpt.isDefined())
		{
			JsonContentProperty foundProperty = foundPropertyOpt.get();
			Version version = foundProperty.getVersion();
			// An update needs the version number that follows the stored one.
			builder.version( version.nextBuilder().build());
			getContentPropertyService().update( builder.build());
		}
		else
		{
			getContentPropertyService().create( builder.build());
		}
	}

	public static void saveContentProperty( ContentEntityObject ceo, String key,
		String value )
	{
		// Blank values delete the property. Others are stored as a JSON string literal, so hello
		// becomes "hello" in quotes.
		saveContentProperty( ceo, key, BravelixString.isSet( value) ?
			new JsonString( JSONObject.quote( value)) : null);
	}

	public static void savePage( AbstractPage abstractPage, String storageFormat,
		String versionComment, boolean notifyWatchers )
		throws Exception
	{
		// flushIndex defaults to true, but flushIndexQueue does nothing.
		savePage( abstractPage, storageFormat, versionComment, notifyWatchers, true);
	}

	public static void savePage( AbstractPage abstractPage, String storageFormat,
		String versionComment, boolean notifyWatchers, Integer position )
		throws Exception
	{
		savePage( abstractPage, storageFormat, versionComment, notifyWatchers, true,
			position);
	}

	public static void savePage( AbstractPage abstractPage, String storageFormat,
		String versionComment, boolean notifyWatchers, boolean flushIndex )
		throws Exception
	{
		savePage( abstractPage, storageFormat, versionComment, notifyWatchers,
			flushIndex, null);
	}

	public static void savePage( AbstractPage abstractPage, String storageFormat,
		String versionComment, boolean notifyWatchers, boolean flushIndex,
		Integer position )
		throws Exception
	{
		// The permission check runs before any change. A refusal throws a plain Exception.
		if ( !canEdit( abstractPage))
		{
			throw new Exception( "You don't have permission to edit.");
		}

		savePageWithoutPermissionCheck( abstractPage, storageFormat, versionComment,
			notifyWatchers, flushIndex, position);
	}

	public static void savePageTitle( AbstractPage aPage, String aTitle )
		throws Exception
	{
		// The clone is taken before any change, so the manager gets the state before the edit.
		AbstractPage originalPage = (AbstractPage)aPage.clone();

		aPage.setTitle( aTitle);

		SaveContext saveContext = new DefaultSaveContext( false, false, false);
		saveContext.setUpdateLastModifier( true);
		aPage.setLastModificationDate( new Date());
		aPage.setLastModifier( getConfluenceUser());

		getPageManager().saveContentEntity( aPage, originalPage, saveContext);

		flushIndexQueue();
	}

	public static void savePageTitleAndBody( AbstractPage abstractPage,
		String pageTitle, String storageFormat, String versionComment,
		boolean notifyWatchers, Integer position )
		throws Exception
	{
		if ( !canEdit( abstractPage))
		{
			throw new Exception( "You don't have permission to edit.");
		}

		// The clone is taken before the title, body or position change.
		AbstractPage originalPage = (AbstractPage)abstractPage.clone();

		abstractPage.setTitle( pageTitle);
		abstractPage.setBodyAsString( storageFormat);

		if ( abstractPage instanceof Page && position != null)
		{
			( (Page)abstractPage).setPosition( position.intValue());
		}

		// The version comment is trimmed.
		abstractPage.setVersionComment( BravelixString.trimToString( versionComment));

		SaveContext saveContext = new DefaultSaveContext( false, false, false);
		// With notifyWatchers false, notifications are suppressed.
		saveContext.setSuppressNotifications( !notifyWatchers);
		saveContext.setUpdateLastModifier( true);
		abstractPage.setLastModificationDate( new Date());
		abstractPage.setLastModifier( getConfluenceUser());

		getPageManager().saveContentEntity( abstractPage, originalPage, saveContext);
	}

	public static void savePageWithoutPermissionCheck( AbstractPage abstractPage,
		String xhtmlContent, String comment, boolean notifyWatchers )
		throws Exception
	{
		savePageWithoutPermissionCheck( abstractPage, xhtmlContent, comment,
			notifyWatchers, true);
	}

	public static void savePageWithoutPermissionCheck( AbstractPage abstractPage,
		String xhtmlContent, String comment, boolean notifyWatchers,
		boolean flushIndex )
		throws Exception
	{
		savePageWithoutPermissionCheck( abstractPage, xhtmlContent, comment,
			notifyWatchers, flushIndex, null);
	}

	public static void savePageWithoutPermissionCheck( AbstractPage abstractPage,
		String xhtmlContent, String comment, boolean notifyWatchers,
		boolean flushIndex, Integer position )
		throws Exception
	{
		// The clone is taken before the body changes, so the manager gets the state before the
		// edit.
		AbstractPage originalPage = (AbstractPage)abstractPage.clone();

		abstractPage.setBodyAsString( xhtmlContent);
		// A blank or null comment is stored as "".
		abstractPage.setVersionComment(
			BravelixString.isSet( comment) ? comment : "");

		if ( abstractPage instanceof Page && position != null)
		{
			( (Page)abstractPage).setPosition( position.intValue());
		}

		// With notifyWatchers false, true is passed to the first two save flags.
		SaveContext saveContext =
			new DefaultSaveContext( !notifyWatchers, !notifyWatchers, false);

		saveContext.setUpdateLastModifier( true);
		abstractPage.setLastModificationDate( new Date());
		abstractPage.setLastModifier( getConfluenceUser());

		getPageManager().saveContentEntity( abstractPage, originalPage, saveContext);

		// flushIndexQueue does nothing, so the flag has no effect on indexing.
		if ( flushIndex)
		{
			flushIndexQueue();
		}
	}

	@Deprecated
	public static void saveRawData( String aKey, String dataString,
		AbstractPage abstractPage )
	{
		saveTextData( aKey, dataString, abstractPage);
	}

	@Deprecated
	public static void saveRawData( String aKey, String dataString, Draft aDraft )
	{
		saveTextData( aKey, dataString, aDraft);
	}

	public static void saveStringData( String aKey, String dataString,
		AbstractPage abstractPage )
	{
		// A blank value removes the property.
		if ( BravelixString.isSet( dataString))
		{
			getContentPropertyManager().setStringProperty( abstractPage, aKey, dataString);
		}
		else
		{
			getContentPropertyManager().removeProperty( abstractPage, aKey);
		}
	}

	public static void saveStringData( String aKey, String dataString, Draft aDraft )
	{
		// Unlike the page overload, drafts always set the value, even when blank or null.
		getContentPropertyManager().setStringProperty( aDraft, aKey, dataString);
	}

	public static void saveTextData( String aKey, String dataString,
		AbstractPage abstractPage )
	{
		if ( BravelixString.isSet( dataString))
		{
			getContentPropertyManager().setTextProperty( abstractPage, aKey, dataString);
		}
		else
		{
			getContentPropertyManager().removeProperty( abstractPage, aKey);
		}
	}

	public static void saveTextData( String aKey, String dataString, Draft aDraft )
	{
		// Drafts always set the value, even when blank or null.
		getContentPropertyManager().setTextProperty( aDraft, aKey, dataString);
	}

	public static List searchBlogpostsByLabel( String spaceKey, List<Label> labels )
	{
		return searchContentByLabel( spaceKey, labels,
			Arrays.asList( new ContentTypeEnum[] { ContentTypeEnum.BLOG }));
	}

	public static List searchContentByLabel( String spaceKey, List<Label> labels,
		List<ContentTypeEnum> contentTypes )
	{
		// An empty label list gives an empty list without a search.
		if ( labels.isEmpty())
		{
			return new ArrayList<>();
		}

		Set<SearchQuery> searchQueries = new HashSet<>();

		Space space = getSpace( spaceKey);
		// An unknown or null space key searches all spaces.
		if ( space != null)
		{
			searchQueries.add( new InSpaceQuery( space.getKey()));
		}

		// Null labels are skipped. The query ANDs the space, every label and the content types, so
		// a result must carry every label.
		for ( DisplayableLabel label : labels )
		{
			if ( label != null)
			{
				searchQueries.add( new LabelQuery( label.getRealTitle()));
			}
		}

		searchQueries.add( new ContentTypeQuery( contentTypes));

		SearchQuery query = BooleanQuery.composeAndQuery( searchQueries);
		// Results are sorted by title, ascending, and filtered by site search permissions.
		// Entities come from the indexed version.
		ContentSearch search = new ContentSearch( query, TitleSort.ASCENDING,
			SiteSearchPermissionsSearchFilter.getInstance(), null);

		try
		{
			return getSearchManager().searchEntities( search,
				SearchManager.EntityVersionPolicy.INDEXED_VERSION);
		}
		catch ( InvalidSearchException e )
		{
			throw new IllegalStateException( "Unable to perform label search: " + search, e);
		}
	}

	public static List searchContentByLabelString( String spaceKey,
		List<String> labelStrings, List<ContentTypeEnum> contentTypes )
	{
		List<Label> labels = new ArrayList<>();

		// Unknown label strings are dropped. When all of them are unknown, the result is an empty
		// list.
		for ( String labelString : labelStrings )
		{
			Label label = findLabel( labelString);

			if ( label != null)
			{
				labels.add( label);
			}
		}

		return searchContentByLabel( spaceKey, labels, contentTypes);
	}

  // ////////////////////////////////////////////////////////////////////////////////////////
  // Search

  public static List searchPagesAndBlogpostsByLabel(String spaceKey,
      List<Label> labels) {
    List<ContentTypeEnum> types =
        Arrays.asList(new ContentTypeEnum[] { ContentTypeEnum.PAGE,
            ContentTypeEnum.BLOG });
    return searchContentByLabel(spaceKey, labels, types);
  }

  public static List searchPagesByLabel(String spaceKey, List<Label> labels) {
    List<ContentTypeEnum> types =
        Arrays.asList(new ContentTypeEnum[] { ContentTypeEnum.PAGE });
    return searchContentByLabel(spaceKey, labels, types);
  }

  // ////////////////////////////////////////////////////////////////////////////////////////
  // Write accessors

  public static void setChildPageOrder(Page parentPage, List<Long> childPageIds) {
    getPageManager().setChildPageOrder(parentPage, childPageIds);
  }

  public static void setComment(Attachment attachment, String comment) {
    attachment.setVersionComment(comment);
  }

  public static void setContentPermissions(
      Collection<ContentPermission> permissions, ContentEntityObject ceo,
      String type) {
    // The permissions are copied into a new list before being handed to the manager.
    getContentPermissionManager().setContentPermissions(
        new ArrayList<ContentPermission>(permissions), ceo, type);
  }

  public static void setCreationDate(AbstractPage abstractPage,
      final Date newDate) {
    // An equal date saves nothing. Otherwise the page is cloned before the change and saved
    // without notifications.
    Date oldDate = abstractPage.getCreationDate();
    if (oldDate.equals(newDate)) {
      return;
    }
    DefaultSaveContext saveContext = new DefaultSaveContext(false, false, false);
    AbstractPage originalPage = clone(abstractPage);
    abstractPage.setCreationDate(newDate);
    getPageManager().saveContentEntity(abstractPage, originalPage, saveContext);
  }

  public static void setLastModificationDate(AbstractPage abstractPage,
      final Date newDate) {
    // Same as setCreationDate, but for the last modification date.
    Date oldDate = abstractPage.getLastModificationDate();
    if (oldDate.equals(newDate)) {
      return;
    }
    DefaultSaveContext saveContext = new DefaultSaveContext(false, false, false);
    AbstractPage originalPage = clone(abstractPage);
    abstractPage.setLastModificationDate(newDate);
    getPageManager().saveContentEntity(abstractPage, originalPage, saveContext);
  }

  public static void setMetaData(ContentEntityObject contentEntityObject,
      String key, String value) {
    getContentPropertyManager().setStringProperty(contentEntityObject, key,
        value);
  }

  public static void setMetaDataText(ContentEntityObject contentEntityObject,
      String key, String value) {
    getContentPropertyManager().setTextProperty(contentEntityObject, key, value);
  }

  public static void setPageTitle(AbstractPage aPage, String aTitle)
      throws Exception {
    // Clone the original page, and set the new modified date on the page
    AbstractPage originalPage = (AbstractPage) aPage.clone();

    // The title changes after the clone, so the manager sees the old title as the prior state.
    aPage.setTitle(aTitle);
    SaveContext saveContext = new DefaultSaveContext(false, false, false);
    saveContext.setUpdateLastModifier(true);
    aPage.setLastModificationDate(new Date());
    aPage.setLastModifier(getConfluenceUser());
    getPageManager().saveContentEntity(aPage, originalPage, saveContext);
    flushIndexQueue();
  }

  public static void setParent(List<Page> pages, Page parentPage,
      boolean preserveOrder) {
    // The new order lists the current permitted children first, then the moved pages in list
    // order. It is applied only with preserveOrder.
    List<Long> childPageIds = new ArrayList<Long>();
    for (Page page : getPermittedChildren(parentPage)) {
      childPageIds.add(Long.valueOf(page.getId()));
    }
    for (Page page : pages) {
      setParent(page, parentPage);
      childPageIds.add(Long.valueOf(page.getId()));
    }
    if (preserveOrder) {
      setChildPageOrder(parentPage, childPageIds);
    }
  }

  public static void setParent(Page aPage, Page parentPage) {
    getPageManager().movePageAsChild(aPage, parentPage);
  }

  public static void setPassword(User aUser, String password)
      throws EntityException {
    // A null user or a null password is a silent no-op.
    if (null == aUser) {
      return;
    }
    if (null == password) {
      return;
    }
    getUserAccessor().alterPassword(aUser, password);
  }

  public static void setPersonalInformationBooleanProperty(String aKey,
      boolean aBoolean) {
    setPersonalInformationBooleanProperty(getConfluenceUser(), aKey, aBoolean);
  }

  public static void setPersonalInformationBooleanProperty(User aUser,
      String aKey, boolean aBoolean) {
    getContentPropertyManager().setTextProperty(getPersonalInformation(aUser),
        aKey, BravelixBoolean.valueFromBoolean(aBoolean));
  }

  public static void setPersonalInformationTextProperty(String aKey,
      String aValue) {
    setPersonalInformationTextProperty(getConfluenceUser(), aKey, aValue);
  }

  public static void setPersonalInformationTextProperty(User aUser,
      String aKey, String aValue) {
    getContentPropertyManager().setTextProperty(getPersonalInformation(aUser),
        aKey, aValue);
  }

  public static void setSiteHomeSpaceKey(String spaceKey) {
    Settings settings = getGlobalSettings();
    // Reads the settings, changes the home space and writes them back.
    settings.setSiteHomePage(spaceKey);
    getSettingsManager().updateGlobalSettings(settings);
  }

  public static void setSiteThemeKey(String themeKey) {
    getThemeManager().setGlobalTheme(themeKey);
  }

  public static void setSpaceHomePage(Space aSpace, Page aPage) {
    // The spaces are compared by reference. A page from another space leaves the home page
    // unchanged.
    if (getSpace(aPage) != aSpace) {
      return;
    }
    aSpace.setHomePage(aPage);
  }

  public static void setSpaceThemeKey(Space aSpace, String themeKey) {
    getThemeManager().setSpaceTheme(aSpace.getKey(), themeKey);
  }

  public static void setUser(User aUser) {
    // Replaces the thread's authenticated user. aUser must be a ConfluenceUser or null.
    AuthenticatedUserThreadLocal.set((ConfluenceUser) aUser);
  }

  public static void setUserTimeZone(User aUser, TimeZone userTimeZone)
      throws AtlassianCoreException {
    getUserAccessor().getConfluenceUserPreferences(aUser).setTimeZone(
        userTimeZone.getID());
  }

  // ////////////////////////////////////////////////////////////////////////////////////////
  // Organizing Spaces With Labels Or Categories

  public static String spaceCategoryAsLabel(String categoryName) {
    // "Marketing" becomes "team:marketing". "team:Marketing" stays unchanged and is not
    // lowercased.
    return categoryName.startsWith("team:") ? categoryName : "team:"
        + categoryName.toLowerCase();
  }

  public static boolean spaceHasAllCategories(String spaceKey,
      List<String> categoryNames) {
    for (String categoryName : categoryNames) {
      if (!spaceHasCategory(spaceKey, categoryName)) {
        return false;
      }
    }
    return true;
  }

  public static boolean spaceHasAnyCategory(String spaceKey,
      List<String> categoryNames) {
    for (String categoryName : categoryNames) {
      if (spaceHasCategory(spaceKey, categoryName)) {
        return true;
      }
    }
    return false;
  }

  public static boolean spaceHasCategory(String spaceKey, String categoryName) {
    // Both sides are normalized with spaceCategoryAsLabel and compared ignoring case.
    categoryName = spaceCategoryAsLabel(categoryName);
    for (Label label : getLabelManager().getTeamLabelsForSpace(spaceKey)) {
      if (spaceCategoryAsLabel(label.getName()).equalsIgnoreCase(
          categoryName)) {
        return true;
      }
    }
    return false;
  }

  public static String spaceKeyFromLinkText(String linkText) {
    int marker = linkText.indexOf(":");
    // "DOC:Home" gives "DOC". Text without ":" gives null.
    if ((marker == -1)) {
      return null;
    }
    return linkText.substring(0, marker);
  }

  public static List<String> spaceKeysFromSpaces(List<Space> spaces) {
    List<String> keys = new ArrayList<String>(spaces.size());
    for (Space space : spaces) {
      keys.add(space.getKey());
    }
    return keys;
  }

  public static BravelixList<String> spaceKeysWithLabels(
      List<String> labelNames, boolean includePersonalSpaces) {
    SearchQueryParameters params = new SearchQueryParameters();
    // Without personal spaces only the SPACE content type is searched. With them, no content type
    // is set.
    if (!includePersonalSpaces) {
      params.setContentType(ContentTypeEnum.SPACE);
    }
    Set<String> labels = new HashSet<String>();
    for (String label : labelNames) {
      labels.add(spaceCategoryAsLabel(label));
    }
    params.setLabels(labels);
    params.setSort(TitleSort.ASCENDING);

    BravelixList<String> spaceKeys = new BravelixList<String>();
    boolean more = true;
    // Results are read in pages of 100 until the last page. An invalid search is logged and stops
    // the loop, keeping what was gathered.
    for (int start = 0, pageSize = 100; more; start += pageSize) {
      ISearch search =
          getPredefinedSearchBuilder().buildSiteSearch(params, start, pageSize);
      try {
        SearchResults searchResults = getSearchManager().search(search);
        more = !searchResults.isLastPage();
        for (SearchResult searchResult : searchResults) {
          spaceKeys.add(searchResult.getSpaceKey());
        }
      } catch (InvalidSearchException ex) {
        more = false;
        BravelixLog.logError("Invalid search for spaces with labels: "
            + labelNames);
      }
    }
    return spaceKeys;
  }

  public static List<Space> spacesWithCategories(List<String> categoryNames,
      List<String> excludeCategoryNames) {
    return spacesWithCategories(categoryNames, excludeCategoryNames, false);
  }

  public static List<Space> spacesWithCategories(List<String> categoryNames,
      List<String> excludeCategoryNames, boolean includePersonalSpaces) {
    List<String> labelNames = new ArrayList<String>();
    for (String category : categoryNames) {
      labelNames.add(spaceCategoryAsLabel(category));
    }
    List<String> excludeNames = new ArrayList<String>();
    for (String category : excludeCategoryNames) {
      excludeNames.add(spaceCategoryAsLabel(category));
    }
    return spacesWithLabels(labelNames, excludeNames, includePersonalSpaces);
  }

  public static List<Space> spacesWithLabels(List<String> labelNames) {
    return spacesWithLabels(labelNames, false);
  }

  @SuppressWarnings("unchecked")
  public static List<Space> spacesWithLabels(List<String> labelNames,
      boolean includePersonalSpaces) {
    Set<Space> spacesWithLabels =
        new TreeSet<Space>(new SpaceComparator());
    Set<Space> permittedSpaces = permittedSpaces(includePersonalSpaces);

    // Each label name may join several labels with "&"; a space matches a
    // label name when it has all of those labels, and the matches of all
    // label names are combined
    List<BravelixList<String>> labelsAnd =
        new ArrayList<BravelixList<String>>(labelNames.size());
    for (String labelName : labelNames) {
      // ["team:x&team:y", "team:z"] matches spaces with both x and y, plus spaces with z.
      labelsAnd.add(new BravelixList(BravelixString.split(labelName, "&")));
    }

    // No label names give every permitted space.
    if (labelsAnd.isEmpty()) {
      spacesWithLabels = permittedSpaces;
    } else {
      for (BravelixList<String> labels : labelsAnd) {
        if (labels.isEmpty()) {
          continue;
        }

        // Candidates come from the first label of each group and must then carry every label in
        // it. Labels in the group go through spaceHasAllCategories, which adds the "team:" prefix.
        Label label = getLabelManager().getLabel(labels.first());
        if (label != null) {
          for (Space space : getLabelManager().getSpacesWithLabel(label)) {
            if (spaceHasAllCategories(space.getKey(), labels)) {
              spacesWithLabels.add(space);
            }
          }
        }
      }
      // Only spaces the current user may see are kept.
      spacesWithLabels.retainAll(permittedSpaces);
    }

    List<Space> result = new ArrayList<Space>(spacesWithLabels);
    Collections.sort(result, new SpaceComparator());
    return result;
  }

  public static List<Space> spacesWithLabels(List<String> labelNames,
      List<String> excludeLabelNames) {
    return spacesWithLabels(labelNames, excludeLabelNames, false);
  }

  public static List<Space> spacesWithLabels(List<String> labelNames,
      List<String> excludeLabelNames, boolean includePersonalSpaces) {
    List<Space> includeSpaces =
        spacesWithLabels(labelNames, includePersonalSpaces);
    // A null or empty exclusion list excludes nothing.
    List<Space> excludeSpaces =
        (excludeLabelNames == null) || excludeLabelNames.isEmpty() ? new ArrayList<Space>()
            : spacesWithLabels(excludeLabelNames, includePersonalSpaces);
    List<Space> result = new ArrayList<Space>();
    for (Space space : includeSpaces) {
      if (!excludeSpaces.contains(space)) {
        result.add(space);
      }
    }
    Collections.sort(result, new SpaceComparator());
    return result;
  }

  // ////////////////////////////////////////////////////////////////////////////////////////
  // Utilities

  public static String stackTraceAsString(final Throwable exception) {
    Writer writer = new StringWriter();
    PrintWriter printWriter = new PrintWriter(writer);
    exception.printStackTrace(printWriter);
    return writer.toString();
  }

  public static String storageFormatToView(String storageFragment,
      AbstractPage abstractPage) throws XhtmlException, XMLStreamException {
    return getXhtmlContent().convertStorageToView(storageFragment,
        getConversionContext(abstractPage));
  }

  public static void syncEditPermissionsGroups(AbstractPage abstractPage,
      List<String> groupNameList) throws GroupNotFoundException {
    syncPermissionsGroups(abstractPage, groupNameList, "Edit");
  }

  public static void syncEditPermissionsUsers(AbstractPage abstractPage,
      List<String> userNameList) throws UserNotFoundException {
    syncPermissionsUsers(abstractPage, userNameList, "Edit");
  }

  @SuppressWarnings("deprecation")
  public static void syncLabels(Attachment attachment, String labelString) {
    // Attachment labels change only on Confluence 5.3 or later. An invalid label string leaves the
    // labels unchanged.
    if (!isConfluenceVersionAtLeast("5.3")) {
      return;
    }

    if (!LabelUtil.isValidLabelNames(labelString)) {
      return;
    }
    List<String> labelNames = BravelixString.split(labelString);
    List<String> preexistingLabels = new ArrayList<String>();
    for (Label label : attachment.getLabels()) {
      preexistingLabels.add(label.getName());
    }

    // Labels not listed are removed first, then new ones are added. Labels on both sides are left
    // alone.
    for (String labelName : preexistingLabels) {
      if (!labelNames.contains(labelName)) {
        removeLabel(labelName, attachment);
      }
    }

    for (String labelName : labelNames) {
      if (!preexistingLabels.contains(labelName)) {
        addLabel(labelName, attachment);
      }
    }

  }

  public static void syncLabels(AbstractPage abstractPage, String labelString) {
    LabelUtil.syncState(labelString, getLabelManager(), getConfluenceUser(),
        abstractPage);
  }

  public static void syncLabels(PageTemplate pageTemplate, String labelString) {
    LabelUtil.syncState(labelString, getLabelManager(), getConfluenceUser(),
        pageTemplate);
  }

  public static void syncPermissionsGroups(AbstractPage abstractPage,
      List<String> groupNameList, String contentPermission)
      throws GroupNotFoundException {

    // Every name is checked before any change, so one bad name throws and nothing is modified.
    for (String groupName : groupNameList) {
      if (!isValidConfluenceGroupName(groupName)) {
        throw new GroupNotFoundException("Invalid group name.");
      }
    }

    ContentPermissionSet permissionSet =
        abstractPage.getContentPermissionSet(contentPermission);
    // Remove permissions added, but no longer listed
    if (permissionSet != null) {
      // Removals are gathered first and applied after the loop, so the set is not changed while it
      // is iterated.
      List<ContentPermission> removeList = new ArrayList<ContentPermission>();
      for (Iterator<ContentPermission> it = permissionSet.iterator(); it.hasNext();) {
        ContentPermission permission = it.next();
        if (!permission.isGroupPermission()) {
          continue;
        }
        if (groupNameList.contains(permission.getGroupName())) {
          continue;
        }
        removeList.add(permission);
      }
      for (ContentPermission permission : removeList) {
        getContentPermissionManager().removeContentPermission(permission);
      }
    }

    // Add permissions listed, but not already added
    List<String> existingGroups =
        (permissionSet == null) ? new ArrayList<String>()
            : permissionSet.getGroupNames();
    // Only groups without an existing permission get one, so a second sync adds nothing.
    for (String groupName : groupNameList) {
      if (existingGroups.contains(groupName)) {
        continue;
      }
      ContentPermission permission =
          ContentPermission.createGroupPermission(contentPermission, groupName);
      getContentPermissionManager().addContentPermission(permission, abstractPage);
    }

  }

  public static void syncPermissionsUsers(AbstractPage abstractPage,
      List<String> userNameList, String contentPermission)
      throws UserNotFoundException {

    // Every name is checked before any change, so one unknown user throws and nothing is modified.
    for (String userName : userNameList) {
      if (!isUsernameValid(userName)) {
        throw new UserNotFoundException("Invalid user name.");
      }
    }

    ContentPermissionSet permissionSet =
        abstractPage.getContentPermissionSet(contentPermission);
    // Remove permissions added, but no longer listed
    if (permissionSet != null) {
      // Removals are gathered first and applied after the loop, so the set is not changed while it
      // is iterated.
      List<ContentPermission> removeList = new ArrayList<ContentPermission>();
      for (Iterator<ContentPermission> it = permissionSet.iterator(); it.hasNext();) {
        ContentPermission permission = it.next();
        if (!permission.isUserPermission()) {
          continue;
        }
        if (userNameList.contains(permission.getUserName())) {
          continue;
        }
        removeList.add(permission);
      }
      for (ContentPermission permission : removeList) {
        getContentPermissionManager().removeContentPermission(permission);
      }
    }

    // Add permissions listed, but not already added
    List<String> existingUsers =
        (permissionSet == null) ? new ArrayList<String>()
            : permissionSet.getUserNames();
    for (String userName : userNameList) {
      if (existingUsers.contains(userName)) {
        continue;
      }
      ContentPermission permission =
          ContentPermission.createUserPermission(contentPermission,
              (ConfluenceUser) getUser(userName));
      getContentPermissionManager().addContentPermission(permission, abstractPage);
    }

  }

  public static void syncViewPermissionsGroups(AbstractPage abstractPage,
      List<String> groupNameList) throws GroupNotFoundException {
    syncPermissionsGroups(abstractPage, groupNameList, "View");
  }

  public static void syncViewPermissionsUsers(AbstractPage abstractPage,
      List<String> userNameList) throws UserNotFoundException {
    syncPermissionsUsers(abstractPage, userNameList, "View");
  }

  public static void transferDraftAttachments(Draft draft,
      ContentEntityObject ceo) {
    if (draft == null) {
      return;
    }

    // Only the latest version of each draft attachment is moved, keeping its file name.
    for (Attachment attachment : draft.getLatestVersionsOfAttachments()) {
      getAttachmentManager().moveAttachment(attachment, attachment.getFileName(),
          ceo);
    }
  }

  public static void trashPage(AbstractPage abstractPage) {
    getPageManager().trashPage(abstractPage);
    flushIndexQueue();
  }

  public static void trashPageAndDescendants(Page aPage) {
    // The children are copied because trashing changes the list. Each child's subtree is trashed
    // before its parent.
    for (Page page : new ArrayList<Page>(aPage.getChildren())) {
      trashPageAndDescendants(page);
    }
    getPageManager().trashPage(aPage);
    flushIndexQueue();
  }

  public static void unlike(ContentEntityObject ceo) {
    unlike(ceo, getConfluenceUser());
  }

  public static void unlike(ContentEntityObject ceo, ConfluenceUser aUser) {
    getLikeManager().removeLike(ceo, aUser);
  }

  public static String urlDecode(String urlString) {
    // Decodes only when GeneralUtil says the text is encoded, so an already decoded string is not
    // decoded twice.
    return GeneralUtil.shouldUrlDecode(urlString) ? GeneralUtil.urlDecode(urlString)
        : urlString;
  }

  public static String urlEncode(String aString) {
    return GeneralUtil.urlEncode(aString);
  }

  public static boolean userLikes(ContentEntityObject ceo) {
    return getLikeManager().hasLike(ceo, getConfluenceUser());
  }

  public static boolean userLikes(ContentEntityObject ceo, ConfluenceUser aUser) {
    return getLikeManager().hasLike(ceo, aUser);
  }

  public static UserPreferences userPreferences(User aUser) {
    return new UserPreferences(getUserAccessor().getPropertySet(
        (ConfluenceUser) aUser));
  }

  public static String userProfilePictureDownloadPath(User aUser) {
    return getUserAccessor().getUserProfilePicture(aUser).getDownloadPath();
  }

  public static User userWhoTriggeredEvent(final Event event,
      final ConfluenceEntityObject entity) {
    // Falls back to the entity's last modifier when the event has no originating user
    if (event instanceof UserDriven) {
      return ((UserDriven) event).getOriginatingUser();
    }

    // Without an originating user, the last modifier is looked up by name. A blank name gives
    // null.
    return BravelixString.isSet(entity.getLastModifierName()) ? getUser(entity.getLastModifierName())
        : null;
  }

  public static List<User> usersFromNames(List<String> usernameList)
      throws EntityException {
    List<User> users = new ArrayList<User>();
    // The first unknown username throws, so no partial list is returned.
    for (String username : usernameList) {
      User user = getUser(username);
      if (user == null) {
        throw new EntityException("Username " + username + " not found.");
      }
      users.add(user);
    }
    return users;
  }

  public static void waitForConfluenceSetupComplete() {
    // Polls every 500 ms. An interrupt restores the thread's flag and returns before setup
    // completes.
    while (!getBootstrapManager().isSetupComplete()) {
      try {
        BravelixLog.log("Waiting for Confluence setup to complete...");
        Thread.sleep(500);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  public static void waitForIndexingToFinish() {
    // Polls every 300 ms while flushing or reindexing. An interrupt restores the flag and returns
    // early.
    while (getIndexManager().isFlushing() || getIndexManager().isReIndexing()) {
      try {
        Thread.sleep(300);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  public static Notification watchNotification(AbstractPage abstractPage) {
    return watchNotification(getConfluenceUser(), abstractPage);
  }

  public static Notification watchNotification(User aUser,
      AbstractPage abstractPage) {
    // The lookup uses the page's entity, the object its versions share.
    return getNotificationManager().getNotificationByUserAndContent(aUser,
        abstractPage.getEntity());
  }

  public static String webSafe(String string) {
    return GeneralUtil.htmlEncode(string);
  }
}
