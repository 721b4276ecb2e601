/*
 * Gives Velocity templates one injectable object whose public methods forward to static helpers
 * for Confluence content, permissions, URLs, dates, strings, generated ids, mobile detection,
 * developer mode and profiling. The class has no fields, so calls share no state here and each
 * result depends on the arguments and on what the static helpers read. Nearly every method is a
 * one-line delegation. The rest negate a flag, fill in a default argument, resolve a string or
 * numeric id to a page before delegating, or choose a page by the runtime type of a content
 * object. Overloads let a template pass a loaded object or an id or key, whichever it already has.
 */
package com.bravelix.core.theme;

import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.links.OutgoingLink;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.WikiRenderException;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.confluence.velocity.htmlsafe.HtmlSafe;
import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.user.User;
import com.bravelix.core.comalaworkflowsservice.Comala;
import com.bravelix.core.comalaworkflowsservice.ComalaAccessor;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.develop.BravelixEmployeeTest;
import com.bravelix.core.develop.ExternalDevelopmentMode;
import com.bravelix.core.develop.ExternalDevelopmentModeSettings;
import com.bravelix.core.util.BravelixApps;
import com.bravelix.core.util.BravelixBoolean;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.core.util.BravelixJodaDateTime;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixMobile;
import com.bravelix.core.util.BravelixSize2D;
import com.bravelix.core.util.BravelixString;
import com.bravelix.core.util.PerformanceProfiling;
import com.bravelix.core.util.SafeId;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.inject.Named;

import org.apache.commons.collections.map.ListOrderedMap;
import org.joda.time.DateTime;

/**
 * Bravelix velocity bridge. Exposes Bravelix core helpers to Velocity templates.
 */
@Named
public class BravelixCoreVelocityBridge {
	/**
	 * Three overloads differ only in how the page is given (none, a loaded page, or a page id
	 * string), and each passes its arguments through unchanged.
	 */
	public String anchorTitleFor(String anchor) {
		return Confluence.anchorTitleFor(anchor);
	}

	public String anchorTitleFor(AbstractPage page, String anchor) {
		return Confluence.anchorTitleFor(page, anchor);
	}

	public String anchorTitleFor(String pageId, String anchor) {
		return Confluence.anchorTitleFor(pageId, anchor);
	}

	/**
	 * A new BravelixJodaDateTime wrapper is built on every call, so nothing is reused between
	 * template invocations.
	 */
	public BravelixJodaDateTime bravelixJoda(DateTime jodaDateTime) {
		return new BravelixJodaDateTime(jodaDateTime);
	}

	/**
	 * Builds the wrapper from a java.util.Date plus a Confluence time zone instead of an existing
	 * Joda DateTime.
	 */
	public BravelixJodaDateTime bravelixJoda(Date javaDate, TimeZone confluenceTimeZone) {
		return new BravelixJodaDateTime(javaDate, confluenceTimeZone);
	}

	/**
	 * Inverts the caching setting so templates can test the disabled case directly: when
	 * cachesEnabled() is false this returns true.
	 */
	public boolean cachesDisabled() {
		return !ExternalDevelopmentModeSettings.cachesEnabled();
	}

	/**
	 * The space key is passed as given, with no null or blank check here, so the handling of an
	 * unknown key is left to the helper.
	 */
	public boolean canAdministerSpace(String spaceKey) {
		return Confluence.canAdministerSpace(spaceKey);
	}

	public boolean canComment(String spaceKey) {
		return Confluence.canComment(spaceKey);
	}

	public boolean canCreate(String spaceKey) {
		return Confluence.canCreate(spaceKey);
	}

	/**
	 * Checks edit permission on an already loaded page; use canEditPage when only the id string is
	 * at hand.
	 */
	public boolean canEdit(AbstractPage page) {
		return Confluence.canEdit(page);
	}

	public boolean canEditPage(String pageId) {
		return Confluence.canEditPage(pageId);
	}

	/**
	 * The String overload of canEdit takes a space key, not a page id; a page id string must go
	 * through canEditPage instead, because both forms take a single String.
	 */
	public boolean canEdit(String spaceKey) {
		return Confluence.canEdit(spaceKey);
	}

	public boolean canRead(AbstractPage page) {
		return Confluence.canRead(page);
	}

	/**
	 * Read checks follow the same split as the edit checks: canRead takes a page object, while
	 * canReadPage and canReadSpace take an id or a key and are named apart so the two string forms
	 * cannot be confused.
	 */
	public boolean canReadPage(String pageId) {
		return Confluence.canReadPage(pageId);
	}

	public boolean canReadSpace(String spaceKey) {
		return Confluence.canReadSpace(spaceKey);
	}

	public String capitalizeFirstLetter(String lowerCase) {
		return BravelixString.capitalizeFirstLetter(lowerCase);
	}

	public String classify(String titleCase) {
		return BravelixString.classify(titleCase);
	}

	/**
	 * Returns the outgoing links the helper finds in the given content object, as a Set, so a link
	 * appears at most once.
	 */
	public Set<OutgoingLink> extractLinks(ContentEntityObject ceo) {
		return Confluence.extractLinks(ceo);
	}

	public JSONObject filterGroupJSON(String filterGroupName) {
		return BravelixApps.filterGroupJSON(filterGroupName);
	}

	/**
	 * Searches by macro key and returns the raw SearchResults object, leaving iteration to the
	 * template.
	 */
	public SearchResults findPagesUsingMacro(String macroKey) {
		return Confluence.findPagesUsingMacro(macroKey);
	}

	/**
	 * Declared static, unlike most methods here, so Java code can call it on the class without an
	 * instance; templates still call it through the bridge object.
	 */
	public static String formatDateOnly(Date javaDate, TimeZone timeZone) {
		return BravelixDate.formatDateOnly(javaDate, timeZone);
	}

	public static String formatDateTime(Calendar calendar, TimeZone timeZone,
			boolean omitTimeZone) {
		return BravelixDate.formatDateTime(calendar, timeZone, omitTimeZone);
	}

	/**
	 * Takes the output pattern as a string argument instead of using a fixed layout.
	 */
	public static String formatDateTime(Date javaDate, TimeZone timeZone, String format) {
		return BravelixDate.formatDateTime(javaDate, timeZone, format);
	}

	public static String formatFriendlyDate(Calendar calendar) {
		return BravelixDate.formatFriendlyDate(calendar);
	}

	public static String formatFriendlyDate(Date date) {
		return BravelixDate.formatFriendlyDate(date);
	}

	/**
	 * Timestamp extends Date, so Java picks this overload for a Timestamp argument as the more
	 * specific one, and any other Date goes to the overload above.
	 */
	public static String formatFriendlyDate(Timestamp timestamp) {
		return BravelixDate.formatFriendlyDate(timestamp);
	}

	public static String formatTime(Calendar calendar, TimeZone timeZone, boolean omitTimeZone) {
		return BravelixDate.formatTime(calendar, timeZone, omitTimeZone);
	}

	public String formatISODateTime(Date date) {
		return BravelixDate.formatISODateTime(date);
	}

	public String formatIcsDateTime() {
		return BravelixDate.formatIcsDateTime();
	}

	public String formatIcsDateTime(Date date) {
		return BravelixDate.formatIcsDateTime(date);
	}

	public String formatLongMonthYear(Calendar calendar) {
		return BravelixDate.formatLongMonthYear(calendar);
	}

	public String formatShortTimeZone(TimeZone timeZone) {
		return BravelixDate.formatShortTimeZone(timeZone);
	}

	public String formatShortYearMonth(Calendar calendar) {
		return BravelixDate.formatShortYearMonth(calendar);
	}

	public String formatSimpleDate(Calendar calendar) {
		return BravelixDate.formatSimpleDate(calendar);
	}

	/**
	 * Ancestors by page id string; the overload further down takes a loaded page instead.
	 */
	public List<Page> getAncestors(String pageId) {
		return Confluence.getAncestors(pageId);
	}

	/**
	 * Unlike most lookups here, the page id is a long, not a String.
	 */
	public Attachment getAttachment(long pageId, String attachmentFileName) {
		return Confluence.getAttachment(pageId, attachmentFileName);
	}

	public String getAttachmentPreviewURL(Attachment attachment) {
		return Confluence.getAttachmentPreviewURL(attachment);
	}

	public List<Page> getAncestors(AbstractPage page) {
		return Confluence.getAncestors(page);
	}

	public String getBaseUrl() {
		return Confluence.getBaseUrl();
	}

	public Comala getComala() {
		return ComalaAccessor.getComala();
	}

	public ConfluenceUser getConfluenceUser() {
		return Confluence.getConfluenceUser();
	}

	public String getConfluenceHome() {
		return Confluence.getConfluenceHome();
	}

	/**
	 * Marked HtmlSafe, so Confluence's Velocity rendering inserts the returned string without
	 * HTML-escaping it; getSiteTitle and the text methods carry the same mark.
	 */
	@HtmlSafe
	public String getContextPath() {
		return Confluence.getContextPath();
	}

	/**
	 * URLs and file locations for theme resources come from ThemeResourceServlet, not from the
	 * Confluence helper.
	 */
	public String getDirectURL() {
		return ThemeResourceServlet.directURL();
	}

	public String getExcerpt(AbstractPage page) {
		return Confluence.getExcerpt(page);
	}

	public Attachment getImageAttachment(AbstractPage page, String attachmentFileName) {
		return Confluence.getImageAttachment(page, attachmentFileName);
	}

	/**
	 * Resolves the id with getPageOrBlogPost first, so a blog post id is looked up the same way as
	 * a page id, then delegates as the AbstractPage overload does.
	 */
	public Attachment getImageAttachment(String pageId, String attachmentFileName) {
		return Confluence.getImageAttachment(Confluence.getPageOrBlogPost(pageId), attachmentFileName);
	}

	/**
	 * Fills in ignoreThumbnails as false, so omitting the flag gives the same path as calling the
	 * two-argument form with false.
	 */
	public String getImageAttachmentDownloadPath(Attachment attachment) {
		return getImageAttachmentDownloadPath(attachment, false);
	}

	public String getImageAttachmentDownloadPath(Attachment attachment, boolean ignoreThumbnails) {
		return Confluence.getImageAttachmentDownloadPath(attachment, ignoreThumbnails);
	}

	public BravelixSize2D getImageAttachmentSize(Attachment attachment) {
		return Confluence.getImageAttachmentSize(attachment);
	}

	public List<String> getLabelNames(AbstractPage page) {
		return Confluence.getLabelNames(page);
	}

	/**
	 * Looks up the Space for the key and passes it to a getLabelNames overload that takes a Space,
	 * so page and space labels come back in the same List<String> form.
	 */
	public List<String> getLabelNamesForSpace(String spaceKey) {
		return Confluence.getLabelNames(Confluence.getSpace(spaceKey));
	}

	public String getLabelString(String spaceKey) {
		return Confluence.getLabelString(spaceKey);
	}

	/**
	 * Returns Label objects, not names, limited to those the helper reports as visible to the
	 * current user.
	 */
	public List<Label> getLabelsVisibleToCurrentUser(ContentEntityObject ceo) {
		return Confluence.getLabelsVisibleToCurrentUser(ceo);
	}

	/**
	 * Steps from a given page version to the next one; getPreviousVersion below steps the other
	 * way.
	 */
	public AbstractPage getNextVersion(AbstractPage page) {
		return Confluence.getNextVersion(page);
	}

	/**
	 * Given any content entity object, return the page. For a page instance, this
	 * returns the page passed in. For a comment or attachment, it gets the page
	 * associated with it.
	 */
	public AbstractPage getPage(ContentEntityObject ceo) {

		// As poor man's multi-dispatch switch on the instanceof
		if (ceo instanceof AbstractPage) {
			// A page or blog post is already its own page, so it is returned unchanged with no
			// lookup.
			return (AbstractPage) ceo;
		} else if (ceo instanceof Comment) {
			// A comment is mapped to the page it belongs to through the helper.
			return Confluence.getPage((Comment) ceo);
		} else if (ceo instanceof Attachment) {
			// An attachment is likewise mapped to the page that holds it.
			return Confluence.getPage((Attachment) ceo);
		} else {
			// Any other content type, and also a null argument since instanceof is false for null,
			// yields null, so templates must check the result before using it.
			return null;
		}
	}

	/**
	 * Looks up by space key and exact title and returns a Page, not an AbstractPage, so blog posts
	 * are not reached by this overload.
	 */
	public Page getPage(String spaceKey, String pageTitle) {
		return Confluence.getPage(spaceKey, pageTitle);
	}

	public AbstractPage getPageOrBlogPost(String pageId) {
		return Confluence.getPageOrBlogPost(pageId);
	}

	public String getPageURL(AbstractPage page) {
		return Confluence.getPageURL(page);
	}

	public String getPageURL(String contentEntityId) {
		return Confluence.getPageURL(contentEntityId);
	}

	/**
	 * The includeContext flag is passed through and decides whether the helper adds the context
	 * path to the URL.
	 */
	public String getPageURL(String contentEntityId, boolean includeContext) {
		return Confluence.getPageURL(contentEntityId, includeContext);
	}

	public List<Page> getPermittedChildren(Page page) {
		return Confluence.getPermittedChildren(page);
	}

	public String getParseFileLocation() {
		// Shortcut for parseFileLocation with the fixed module key shown here, so templates need
		// not repeat that key.
		return ThemeResourceServlet.parseFileLocation("com.bravelix.themepress:theme-base");
	}

	public AbstractPage getPreviousVersion(AbstractPage page) {
		return Confluence.getPreviousVersion(page);
	}

	/**
	 * The no-argument form leaves the choice of user to the helper; the overload below passes an
	 * explicit user.
	 */
	public ProfilePictureInfo getProfilePictureInfo() {
		return Confluence.getProfilePictureInfo();
	}

	public ProfilePictureInfo getProfilePictureInfo(ConfluenceUser confluenceUser) {
		return Confluence.getProfilePictureInfo(confluenceUser);
	}

	public String getRenderURL() {
		return ThemeResourceServlet.renderURL();
	}

	public String getSiteHomeSpaceKey() {
		return Confluence.getSiteHomeSpaceKey();
	}

	public String getSiteHomeUrl() {
		return Confluence.getSiteHomeUrl();
	}

	/**
	 * Marked HtmlSafe, so the site title is inserted into templates without escaping.
	 */
	@HtmlSafe
	public String getSiteTitle() {
		return Confluence.getSiteTitle();
	}

	public Space getSpace(AbstractPage page) {
		return Confluence.getSpace(page);
	}

	public Space getSpace(AbstractLabelableEntityObject labellable) {
		return Confluence.getSpace(labellable);
	}

	public Space getSpace(String spaceKey) {
		return Confluence.getSpace(spaceKey);
	}

	public List<String> getSpaceCategories() {
		return Confluence.getSpaceCategoriesAsStrings();
	}

	public Page getSpaceHomePage(String spaceKey) {
		return Confluence.getSpaceHomePage(spaceKey);
	}

	public String getSpaceURL(Space space) {
		return Confluence.getSpaceURL(space);
	}

	/**
	 * Spelled getSpaceUrl, not getSpaceURL: the overloads that take includeContextPath use this
	 * lowercase spelling, so templates must use it exactly to pass the flag.
	 */
	public String getSpaceUrl(Space space, boolean includeContextPath) {
		return Confluence.getSpaceURL(space, includeContextPath);
	}

	public String getSpaceURL(String spaceKey) {
		return Confluence.getSpaceURL(spaceKey);
	}

	/**
	 * Same spelling rule as above, taking a space key instead of a Space object.
	 */
	public String getSpaceUrl(String spaceKey, boolean includeContextPath) {
		return Confluence.getSpaceURL(spaceKey, includeContextPath);
	}

	public String getTitle(AbstractPage page) {
		return Confluence.getTitle(page);
	}

	/**
	 * Returns a Calendar from the date helper, so it can be handed straight to the Calendar-based
	 * formatters above.
	 */
	public Calendar getToday() {
		return BravelixDate.getToday();
	}

	/**
	 * Get current time in milliseconds since 1970.
	 */
	public long getTimestamp() {
		// Reads the server clock on each call; two calls in the same millisecond return the same
		// value, so the result cannot serve as a unique id.
		return new Date().getTime();
	}

	public String getUrlPath(ContentEntityObject ceo) {
		return Confluence.getUrlPath(ceo);
	}

	public String getUrlPath(String contentEntityId) {
		return Confluence.getUrlPath(contentEntityId);
	}

	public String getUrlPath(String contentEntityId, boolean includeContext) {
		return Confluence.getUrlPath(contentEntityId, includeContext);
	}

	/**
	 * Returns a commons-collections ListOrderedMap, which keeps insertion order, so a template
	 * that iterates it sees entries in the order the helper added them.
	 */
	public ListOrderedMap getUserProfileDetails(User user) {
		return Confluence.getUserProfileDetails(user);
	}

	public String userProfilePictureDownloadPath(User user) {
		return Confluence.userProfilePictureDownloadPath(user);
	}

	public TimeZone getUserTimeZone() {
		return Confluence.getUserTimeZone();
	}

	/**
	 * Generated-id overloads: no argument, a prefix, or a prefix plus an object, each passed
	 * through to SafeId unchanged.
	 */
	public String globalSafeId() {
		return SafeId.globalSafeId();
	}

	public String globalSafeId(String prefix) {
		return SafeId.globalSafeId(prefix);
	}

	public String globalSafeId(String prefix, Object object) {
		return SafeId.globalSafeId(prefix, object);
	}

	/**
	 * The template name differs from the helper's: hasCategory calls spaceHasCategory with the
	 * space key and the label name.
	 */
	public boolean hasCategory(String spaceKey, String labelName) {
		return Confluence.spaceHasCategory(spaceKey, labelName);
	}

	public boolean hasLabel(AbstractPage page, String label) {
		return Confluence.hasLabel(page, label);
	}

	/**
	 * The one-argument form asks whether the page has any labels at all; the overload below checks
	 * a given list.
	 */
	public boolean hasLabels(AbstractPage page) {
		return Confluence.hasLabels(page);
	}

	/**
	 * Check whether the page has the given labels.
	 */
	public boolean hasLabels(AbstractPage page, List<String> labels) {
		return Confluence.hasLabels(page, labels);
	}

	public boolean hasPermittedChildren(Page page) {
		return Confluence.hasPermittedChildren(page);
	}

	public boolean hasRestrictions(Page page) {
		return Confluence.hasRestrictions(page);
	}

	/**
	 * Numeric and string ids both go through getPageOrBlogPost before the restriction check, so
	 * templates can pass whichever id form they hold.
	 */
	public boolean hasRestrictions(long pageId) {
		return Confluence.hasRestrictions(Confluence.getPageOrBlogPost(pageId));
	}

	public boolean hasRestrictions(String pageId) {
		return Confluence.hasRestrictions(Confluence.getPageOrBlogPost(pageId));
	}

	public boolean isAnonymousUser() {
		return Confluence.isAnonymousUser();
	}

	public boolean isBlog(AbstractPage page) {
		return Confluence.isBlog(page);
	}

	public boolean isBlog(String pageId) {
		return Confluence.isBlog(pageId);
	}

	/**
	 * Return true if the current user is a Bravelix employee.
	 */
	public boolean isBravelixEmployee() {
		return BravelixEmployeeTest.isBravelixEmployee();
	}

	/**
	 * Same check as the no-argument form but for an explicit user instead of the one the helper
	 * picks.
	 */
	public boolean isBravelixEmployee(ConfluenceUser confluenceUser) {
		return BravelixEmployeeTest.isBravelixEmployee(confluenceUser);
	}

	public boolean isConfluenceAdministrator() {
		return Confluence.isConfluenceAdministrator();
	}

	/**
	 * The version is passed as a string and compared by the helper, so its format must be one the
	 * helper understands.
	 */
	public boolean isConfluenceVersionAtLeast(String version) {
		return Confluence.isConfluenceVersionAtLeast(version);
	}

	public boolean isDeveloperMode() {
		return ExternalDevelopmentMode.isDeveloperMode();
	}

	/**
	 * Template name and helper name differ: this reports
	 * ExternalDevelopmentMode.hasValidExternalFiles.
	 */
	public boolean isExternalDeveloperLocationValid() {
		return ExternalDevelopmentMode.hasValidExternalFiles();
	}

	public boolean isHistorical(AbstractPage page) {
		return Confluence.isHistorical(page);
	}

	public boolean isHomePage(Page page) {
		return Confluence.isHomePage(page);
	}

	/**
	 * Check if a file name is an image.
	 */
	public boolean isImage(String fileName) {
		return BravelixFile.isImage(fileName);
	}

	public boolean isPage(AbstractPage page) {
		return Confluence.isPage(page);
	}

	public boolean isPage(String pageId) {
		return Confluence.isPage(pageId);
	}

	public boolean isNewDashboardEnabledForCurrentUser() {
		return Confluence.isNewDashboardEnabledForCurrentUser();
	}

	public boolean isPhone() {
		return BravelixMobile.isPhone();
	}

	/**
	 * Phone detection comes in three forms, combined, faked and real; each is a separate helper
	 * call and none is derived from the others here.
	 */
	public boolean isPhoneFaker() {
		return BravelixMobile.isPhoneFaker();
	}

	public boolean isPhoneReal() {
		return BravelixMobile.isPhoneReal();
	}

	public boolean isRemotePageView() {
		return Confluence.isRemotePageView();
	}

	/**
	 * Check if a String has a value.
	 */
	public boolean isSet(String string) {
		return BravelixString.isSet(string);
	}

	/**
	 * Check if a string represents a true boolean value.
	 */
	public boolean isTrue(String booleanAsString) {
		// The template-facing name isTrue maps to BravelixBoolean.booleanValue, so the accepted
		// spellings of true are decided there.
		return BravelixBoolean.booleanValue(booleanAsString);
	}

	public boolean isSystemAdministrator() {
		return Confluence.isSystemAdministrator();
	}

	public ContentEntityObject getVersionForUserRequest(AbstractPage page) {
		return Confluence.getVersionForUserRequest(page);
	}

	/**
	 * Join string elements in a List.
	 */
	public String join(List<String> strings) {
		// Wraps the list in a new BravelixList on each call and joins with that class's default
		// delimiter.
		return new BravelixList<String>(strings).join();
	}

	/**
	 * Join string elements in a List with delimiter.
	 */
	public String join(List<String> strings, String delimiter) {
		return new BravelixList<String>(strings).join(delimiter);
	}

	/**
	 * Local ids take an optional prefix; unlike globalSafeId there is no form that also takes an
	 * object.
	 */
	public String localSafeId() {
		return SafeId.localSafeId();
	}

	public String localSafeId(String prefix) {
		return SafeId.localSafeId(prefix);
	}

	/**
	 * ParseException is declared, not caught, so bad input propagates out of the template call
	 * instead of yielding null.
	 */
	public Calendar parseDateOnly(String dateAsString) throws ParseException {
		return BravelixDate.parseDateOnly(dateAsString);
	}

	public String parseFileLocation(String moduleKey) {
		return ThemeResourceServlet.parseFileLocation(moduleKey);
	}

	/**
	 * Remove symlink to developer version of theme.
	 */
	public void removeThemeDevSymLink() {
		// Has a side effect on the file system through the helper and returns nothing, so a
		// template calling it gets no sign of success or failure.
		ExternalDevelopmentMode.removeThemeDevSymLink();
	}

	public String render(AbstractPage page) {
		return Confluence.render(page);
	}

	public String render(AbstractPage page, String pageId) {
		return Confluence.render(page, pageId);
	}

	public String render(AbstractPage page, AbstractPage contextPage) {
		return Confluence.render(page, contextPage);
	}

	/**
	 * String first then page means the string is raw content to render in that page's context;
	 * compare render(String, String) below, where the strings are a space key and a title.
	 */
	public String render(String content, AbstractPage page) {
		return Confluence.render(content, page);
	}

	/**
	 * Renders by numeric page id; note that render(AbstractPage, String) above also takes an id,
	 * but as a String alongside a page.
	 */
	public String render(long pageId) {
		return Confluence.render(pageId);
	}

	public String render(String spaceKey, String pageTitle) {
		return Confluence.render(spaceKey, pageTitle);
	}

	public String renderComment(Comment comment) {
		return Confluence.renderComment(comment);
	}

	/**
	 * Passes a null page, so the markup is rendered with no page context; WikiRenderException
	 * propagates to the caller.
	 */
	public String renderWikiMarkup(String markup) throws WikiRenderException {
		return Confluence.renderWikiMarkup(markup, null);
	}

	public String renderWikiMarkup(String markup, AbstractPage page) throws WikiRenderException {
		return Confluence.renderWikiMarkup(markup, page);
	}

	/**
	 * Resolves the id with getPageOrBlogPost so the markup renders in the context of that page or
	 * blog post.
	 */
	public String renderWikiMarkupForPage(String markup, String pageId) throws WikiRenderException {
		return Confluence.renderWikiMarkup(markup, Confluence.getPageOrBlogPost(pageId));
	}

	/**
	 * Deprecated forms kept for older templates; newer ones choose globalSafeId or localSafeId.
	 */
	@Deprecated
	public String safeId() {
		return SafeId.safeId();
	}

	@Deprecated
	public String safeId(String prefix) {
		return SafeId.safeId(prefix);
	}

	/**
	 * Returns the start time as a Calendar; keep it and hand it with the same message to
	 * stopTimestamp.
	 */
	public Calendar startTimestamp(String message) {
		return PerformanceProfiling.startTimer(message);
	}

	/**
	 * Stop a performance timer started with startTimestamp.
	 */
	public void stopTimestamp(String message, Calendar start) {
		PerformanceProfiling.stopTimer(message, start);
	}

	/**
	 * Get text translation of key.
	 */
	@HtmlSafe
	public String text(String key) {
		return Confluence.getText(key);
	}

	/**
	 * Get text translation of key with injected replacement arguments.
	 */
	@HtmlSafe
	public String text(String key, List args) {
		return Confluence.getText(key, args);
	}

	/**
	 * Get text translation of key with injected replacement arguments.
	 */
	@HtmlSafe
	public String text(String key, Object[] args) {
		return Confluence.getText(key, args);
	}

	public List<TimeZone> getTimeZones() {
		return Confluence.getTimeZones();
	}

	/**
	 * Record a profiling timestamp with a message.
	 */
	public Calendar timestamp(String message) {
		return PerformanceProfiling.timestamp(message);
	}

	/**
	 * Record a profiling timestamp with a message, relative to the last one.
	 */
	public Calendar timestamp(String message, Calendar last) {
		return PerformanceProfiling.timestamp(message, last);
	}

	public String titleize(String firstLetterCapital) {
		return BravelixString.titleize(firstLetterCapital);
	}

	/**
	 * The length limit and any marker added on truncation are left to BravelixString.
	 */
	public String truncate(String string, int length) {
		return BravelixString.truncate(string, length);
	}

	public String urlDecode(String string) {
		return Confluence.urlDecode(string);
	}

	public String urlEncode(String string) {
		return Confluence.urlEncode(string);
	}

	/**
	 * Returns the helper's processed form of the string; this method is not marked HtmlSafe, so
	 * templates still escape its result as usual.
	 */
	public String webSafe(String string) {
		return Confluence.webSafe(string);
	}
}
