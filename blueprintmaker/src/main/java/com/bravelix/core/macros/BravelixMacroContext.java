/*
 * Wraps one macro call's parameters, body and Confluence conversion context, and exposes them both
 * as typed accessors and as a Velocity template context. The constructor stores the conversion
 * context first. It then loads the parameters, which seeds the lazily built Velocity map with
 * page, space and URL entries, before adding body, mobile, macroId, width and height. Accessors
 * such as stringValue, integerValue and urlValue read the encoded parameter map, while
 * hasStringValue reads the Velocity map, so entries added by velocityContextAdd count there too.
 * Raw values are reached through the unsafe accessors, and the page, user and link helpers turn
 * parameter text into Confluence objects.
 */
package com.bravelix.core.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.links.ConfluenceLinkResolver;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.fugue.Option;
import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.links.GenericLinkParser;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.User;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.confluence.UserNameSortOrder;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixApps;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixMap;
import com.bravelix.core.util.BravelixString;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class BravelixMacroContext {

	/**
	 * Built lazily by getVelocityContext; it holds the parameters plus derived entries and is what
	 * templates see.
	 */
	protected Map velocityContext;
	/**
	 * Parameter map after Confluence.encodeMap has been applied to it.
	 */
	protected Map parameters;
	/**
	 * Map built from the parameters before encodeMap runs; read only through unsafeStringValue.
	 */
	protected Map unsafeParameters;
	protected ConversionContext conversionContext;

	public BravelixMacroContext(Map parameters, String body,
			ConversionContext conversionContext) throws MacroExecutionException {
		// Must come first: setParameters builds the Velocity context, whose seeding calls getPage
		// and getSpace, and both read this conversion context.
		setConversionContext(conversionContext);
		setParameters(parameters);
		velocityContextAdd("body", body);
		velocityContextAdd("mobile", isMobile());
		MacroDefinition macroDefinition = (MacroDefinition) conversionContext
				.getProperty("macroDefinition");
		Option<MacroId> option = macroDefinition.getMacroId();
		try {
			velocityContextAdd("macroId", option.get().getId());
		} catch (NoSuchElementException nsee) {
			// The macro has no id; leave macroId unset.
		}
		// Width and height pass through pixelSize, so a bare "300" reaches the template as "300px"
		// while "50%" is left as is.
		if (hasStringValue("width"))
			velocityContextAdd("width", pixelSize("width"));
		if (hasStringValue("height"))
			velocityContextAdd("height", pixelSize("height"));
	}

	public String anchorFromValue(String key) {
		if (!hasStringValue(key))
			return "";
		// Parses the unescaped parameter value as a link and returns its anchor; a blank parameter
		// gives the empty string instead.
		return linkParser(key).getAnchor();
	}

	public boolean booleanValue(String key) {
		return booleanValue(key, false);
	}

	public boolean booleanValue(String key, boolean defaultValue) {
		// Any value other than "false" or "no", ignoring case, counts as true, so "0" or "off"
		// both yield true.
		String value = stringValue(key, defaultValue ? "true" : "false");
		return !(value.equalsIgnoreCase("false")
				|| value.equalsIgnoreCase("no"));
	}

	public List<String> commaSeparatedListValue(String key) {
		return BravelixString.splitCommaSeparated(stringValue(key));
	}

	public DateFormat dateFormat() {
		return dateFormat("date-format");
	}

	public DateFormat dateFormat(String paramKey) {
		// "none" maps to an empty pattern, which makes format return an empty string for every
		// date.
		String format = stringValue(paramKey, "MM/dd/yyyy");
		if (format.equals("none"))
			format = "";
		return new SimpleDateFormat(format);
	}

	/**
	 * Uses the date-format param if set, otherwise defaults to "MM/dd/yyyy"
	 */
	public String format(Date date) {
		return dateFormat().format(date);
	}

	public ConfluenceActionSupport getAction() {
		// Casts whatever object is stored under "action" in the Velocity context.
		return (ConfluenceActionSupport) getVelocityContext().get("action");
	}

	public String getActionName() {
		return getAction().getClass().getName();
	}

	public ConversionContext getConversionContext() {
		return conversionContext;
	}

	public String getOutputDeviceType() {
		return getConversionContext().getPropertyAsString("output-device-type");
	}

	public AbstractPage getPage() {
		// Comments and attachments map to the page they belong to; any other entity type gives
		// null, and getSpace then also returns null.
		ContentEntityObject ceo = getConversionContext().getEntity();
		if (ceo instanceof AbstractPage) {
			return (AbstractPage) ceo;
		} else if (ceo instanceof Comment) {
			return Confluence.getPage((Comment) ceo);
		} else if (ceo instanceof Attachment) {
			return Confluence.getPage((Attachment) ceo);
		} else {
			return null;
		}
	}

	/**
	 * Don't use this unless you know what you're doing!
	 */
	public Map getParameters() {
		// Normally filled by setParameters in the constructor; otherwise an empty map is created
		// with a warning so lookups still work.
		if (this.parameters == null) {
			this.parameters = new HashMap();
			BravelixLog
					.logWarning("setParameters(params, context) not called by macro program.");
		}
		return this.parameters;
	}

	public RenderContext getRenderContext() {
		return getConversionContext().getPageContext();
	}

	public String getRenderContextOutputType() {
		return getRenderContext().getOutputType();
	}

	public Space getSpace() {
		return (getPage() != null ? Confluence.getSpace(getPage()) : null);
	}

	public Object getTaxonomyService() {
		return BravelixApps.getTargetedSearchTaxonomyServiceVelocityContext();
	}

	public Map getUnsafeParameters() {
		if (this.unsafeParameters == null)
			this.unsafeParameters = new HashMap();
		return this.unsafeParameters;
	}

	public Map getVelocityContext() {
		if (this.velocityContext == null) {
			// The first call seeds the map, and because page and space come from the conversion
			// context, that context must already be set. "macro" exposes this object to templates.
			this.velocityContext = MacroUtils.defaultVelocityContext();
			this.velocityContext.put("contextPath", Confluence.getContextPath());
			this.velocityContext.put("baseUrl", Confluence.getBaseUrl());
			this.velocityContext.put("space", getSpace());
			this.velocityContext.put("page", getPage());
			this.velocityContext.put("macro", this);
		}
		return this.velocityContext;
	}

	public void handleComplexLinkValues(String pageParamKey, String urlParamKey,
			String selectorParamKey) throws MacroExecutionException {
		handleComplexLinkValues(pageParamKey, urlParamKey, selectorParamKey,
				false);
	}

	public void handleComplexLinkValues(String pageParamKey, String urlParamKey,
			String selectorParamKey, boolean allowNoLinks)
			throws MacroExecutionException {
		// The page parameter wins. If it is set, its URL, plus "#anchor" when the link has one, is
		// used and the URL parameter is ignored. A page title that resolves to nothing throws
		// rather than falling back.
		String value = null;
		if (hasStringValue(pageParamKey) && hasStringValue(pageParamKey)) {
			value = Confluence.getPageURL(pageFromValue(pageParamKey, null));
			if (value == null) {
				throw new MacroExecutionException("Page Link not found: "
						+ stringValue(pageParamKey));
			}
			String anchorValue = anchorFromValue(pageParamKey);
			if (BravelixString.isSet(anchorValue)) {
				value += "#" + anchorValue;
			}
		}
		if (value == null && hasStringValue(urlParamKey)) {
			value = urlValue(urlParamKey);
		}
		velocityContextAdd("url", value);
		// Only values containing "://" are flagged as external, so relative URLs built by urlValue
		// are not.
		if (BravelixString.isSet(value) && value.contains("://")) {
			velocityContextAdd("externalLink", "external-link");
		}

		// A selector is exposed only when no URL was found, so a page or URL always takes
		// precedence over the CSS selector.
		String selector = (value != null || !hasStringValue(selectorParamKey)) ? null
				: stringValue(selectorParamKey);
		velocityContextAdd("selector", selector);

		if (allowNoLinks) {
			return;
		}
		// Unless allowNoLinks is true, at least one of page, URL or selector must be given.
		if (!BravelixString.isSet(value) && !hasStringValue(selectorParamKey)) {
			throw new MacroExecutionException(
					"No page title, URL, or CSS selector specified");
		}
	}

	public String getImageUrl(String image, AbstractPage imageAttachmentPage)
			throws MacroExecutionException {
		// A string containing "://" is returned unchanged. Otherwise the name must be an
		// attachment of the given page, and a null page or a missing attachment throws.
		if (image.contains("://")) {
			return image;
		} else if (null != imageAttachmentPage
				&& Confluence.pageHasAttachment(imageAttachmentPage, image)) {
			return Confluence.getAttachmentDownloadURL(
					Confluence.getAttachment(imageAttachmentPage, image), true);
		} else {
			throw new MacroExecutionException(image + " not found on "
					+ imageAttachmentPage);
		}
	}

	public boolean hasStringValue(String key) {
		// Looks in the Velocity context, not the parameter map, so values added through
		// velocityContextAdd or setDefaultParameter count as set here even though stringValue does
		// not see them.
		Object value = getVelocityContext().get(key);
		return value instanceof String && BravelixString.isSet((String) value);
	}

	public boolean hasUsersValue() {
		return hasStringValue("groups") || hasStringValue("users")
				|| hasStringValue("notgroups") || hasStringValue("notusers");
	}

	public int integerValue(String key) {
		return integerValue(key, 0);
	}

	public int integerValue(String key, int defaultValue) {
		// Non-numeric text falls back to the default: "12" gives 12, but "12px" gives
		// defaultValue.
		return hasStringValue(key) && isInteger(stringValue(key)) ? Integer
				.parseInt(stringValue(key)) : defaultValue;
	}

	public boolean isBlogPost() {
		return (getConversionContext().getEntity() instanceof BlogPost);
	}

	public boolean isCurrentUserInUsers() throws MacroExecutionException {
		return isInUsers(Confluence.getConfluenceUser());
	}

	@Deprecated
	public boolean isCurrentUserInUsers(ConfluenceUser aUser)
			throws MacroExecutionException {
		return isInUsers(aUser);
	}

	public boolean isDisplayContext() {
		return "display".equals(getRenderContextOutputType());
	}

	public boolean isHtmlExportContext() {
		return "html_export".equals(getRenderContextOutputType());
	}

	public boolean isInUsers(ConfluenceUser aUser)
			throws MacroExecutionException {
		// Order settles conflicts: notusers beats users, an explicit user beats any group, and
		// notgroups beats groups. If users or groups was given and nothing matched, the user is
		// excluded; if neither was given, everyone not excluded passes.
		if (aUser == null) {
			return false;
		} else if (commaSeparatedListValue("notusers").contains(aUser.getName())) {
			return false;
		} else if (commaSeparatedListValue("users").contains(aUser.getName())) {
			return true;
		} else if (Confluence.isGroupMember(aUser,
				commaSeparatedListValue("notgroups"))) {
			return false;
		} else if (Confluence.isGroupMember(aUser,
				commaSeparatedListValue("groups"))) {
			return true;
		} else if (hasStringValue("users") || hasStringValue("groups")) {
			return false;
		} else {
			return true;
		}
	}

	public boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	public boolean isMobile() {
		// On releases meeting the version check the output device type decides; on older ones a
		// missing servlet request is treated as mobile.
		if (Confluence.isConfluenceVersionAtLeast("4.3.2")) {
			return "mobile".equals(getOutputDeviceType());
		} else {
			return Confluence.getServletRequest() == null;
		}
	}

	public boolean isOnPage() {
		return getPage() instanceof Page;
	}

	public boolean isPage() {
		return (getConversionContext().getEntity() instanceof Page);
	}

	public boolean isPageOrBlogPost() {
		return isPage() || isBlogPost();
	}

	public boolean isPdf() {
		// Unlike isPdfContext, this reads the conversion context's output type and ignores case.
		return getConversionContext().getOutputType().equalsIgnoreCase("pdf");
	}

	public boolean isPdfContext() {
		return "pdf".equals(getRenderContextOutputType());
	}

	public boolean isPreviewContext() {
		return "preview".equals(getRenderContextOutputType());
	}

	public boolean isValue(String key, String value) {
		return stringValue(key, "").equals(value);
	}

	public boolean isWordContext() {
		return "word".equals(getRenderContextOutputType());
	}

	public GenericLinkParser linkParser(String key) {
		return Confluence.parseLink(stringValueUnescaped(key));
	}

	public List<String> listValue(String key) {
		return (hasStringValue(key) ? BravelixString
				.splitCommaOrSpaceSeparated(stringValue(key))
				: new ArrayList<String>());
	}

	public AbstractPage pageFromValue(String key) {
		return pageFromValue(key, getPage());
	}

	@SuppressWarnings("deprecation")
	public AbstractPage pageFromValue(String key, AbstractPage defaultPage) {
		if (!hasStringValue(key))
			return defaultPage;
		// "@self" means the page the macro is on, regardless of the default.
		if ("@self".equals(stringValue(key)))
			return getPage();

		// First attempt: strip the link brackets, unescape and decode, take the space key from the
		// link text or else the current space, then look up the title.
		String linkText = new ConfluenceLinkResolver()
				.removeLinkBrackets(BravelixString.unescape(stringValue(key)));
		linkText = BravelixString.decodeSpecialCharacters(linkText);
		String spaceKey = Confluence.spaceKeyFromLinkText(linkText) == null ? getSpace()
				.getKey() : Confluence.spaceKeyFromLinkText(linkText);
		String pageTitle = Confluence.pageTitleFromLinkText(linkText);
		AbstractPage page = Confluence.getPage(spaceKey, pageTitle);

		// Only bracketed link syntax gets a second attempt using the parsed destination title. If
		// the link text carries a date, surrounding slashes are stripped and inner slashes become
		// dashes before parsing, and a blog post lookup replaces the page. A date that fails to
		// parse is logged and the lookup runs with a null date.
		if (page == null
				&& (stringValue(key).contains("]") || stringValue(key).contains(
						"["))) {
			GenericLinkParser link = linkParser(key);
			page = Confluence.getPage(spaceKey, link.getDestinationTitle());
			String dateString = Confluence.getDateFromLinkText(linkText);
			dateString = BravelixString.isSet(dateString)
					&& dateString.startsWith("/")
					&& dateString.endsWith("/") ? dateString.substring(1,
					dateString.length() - 1) : dateString;
			if (dateString != null) {
				String blogPostTitle = Confluence
						.blogPostTitleFromLinkText(link.getDestinationTitle());
				Date date = null;
				try {
					date = BravelixDate.parseDate(dateString.replaceAll("/",
							"-"));
				} catch (ParseException e) {
					BravelixLog.logError("Unable to parse blog post date: " + dateString, e);
				}
				page = Confluence
						.getBlogPost(spaceKey, blogPostTitle, date);
			}
		}
		// The last attempt looks up the raw parameter text as a title in the current space.
		if (page == null && BravelixString.isSet(spaceKey)) {
			page = Confluence.getPage(getSpace(), stringValue(key));
		}
		return (page == null ? defaultPage : page);
	}

	public String pixelSize(String key) {
		return pixelSize(key, 0L);
	}

	public String pixelSize(String key, Long defaultValue) {
		String value = stringValue(key, null);
		// A default of 0 means no default, so an unset parameter yields null. Set values without
		// "px" or "%" gain "px", so "200" becomes "200px".
		if (!BravelixString.isSet(value) && defaultValue != 0)
			value = String.valueOf(defaultValue);
		if (!BravelixString.isSet(value))
			return null;
		if (!value.endsWith("px") && !value.endsWith("%"))
			value = value + "px";
		return value;
	}

	protected void setConversionContext(ConversionContext conversionContext) {
		this.conversionContext = conversionContext;
	}

	/**
	 * Check if parameter exists. If not, use default value.
	 */
	public void setDefaultParameter(String key, Object value) {
		// Checks the Velocity context, so a value the user set is kept. The default becomes
		// visible to templates but not to stringValue.
		if (!hasStringValue(key)) {
			velocityContextAdd(key, value);
		}
	}

	public void setParameters(Map parameters) {
		// Built before encodeMap runs so unsafeStringValue can still reach the unencoded text.
		this.unsafeParameters = new BravelixMap(parameters);
		Confluence.encodeMap(parameters);
		this.parameters = parameters;
		// Parameters are merged at the top level of the Velocity context and overwrite seeded
		// entries with the same key, such as page or space.
		this.getVelocityContext().putAll(parameters);
		// The encoded parameters are also copied into a separate map, published under
		// PARAMETERS_KEY.
		Map userParameters = new HashMap();
		for (Object key : parameters.keySet()) {
			userParameters.put(key, parameters.get(key));
		}
		this.getVelocityContext().put(
				BravelixBaseMacro.PARAMETERS_KEY,
				userParameters);
	}

	public Space spaceFromValue(String key) {
		return Confluence.getSpace(spaceKeyFromValue(key));
	}

	public String spaceKeyFromValue(String key) {
		String spaceKey = stringValue(key);
		// Text such as "KEY:Some Page" is cut to "KEY". If no space exists with the unescaped key,
		// the current space's key is returned instead.
		if (spaceKey.indexOf(":") != -1)
			spaceKey = spaceKey.substring(0, spaceKey.indexOf(":"));
		return Confluence.getSpace(GeneralUtil.unescapeEntities(spaceKey)) == null ? getSpace()
				.getKey() : spaceKey;
	}

	public String stringValue(String key) {
		return stringValue(key, null);
	}

	public String stringValue(String key, String defaultValue) {
		String value = (String) getParameters().get(key);
		// Set values are trimmed, while blank or missing ones fall back to Confluence.getText
		// applied to the default.
		if (BravelixString.isSet(value))
			value = value.trim();
		else
			value = Confluence.getText(defaultValue);
		return value;
	}

	public String stringValueUnescaped(String key) {
		return stringValueUnescaped(key, null);
	}

	/**
	 * Returns the string value with "&amp;amp;" and other entities unescaped.
	 */
	public String stringValueUnescaped(String key, String defaultValue) {
		String value = stringValue(key, defaultValue);
		// Replacing "&amp;" first turns a double-escaped "&amp;amp;" into "&amp;", which
		// GeneralUtil.unescapeEntities then processes.
		value = value.replaceAll("&amp;", "&");
		return GeneralUtil.unescapeEntities(value);
	}

	/**
	 * Gets raw value that has not had any filtering or processing.
	 */
	public String unsafeStringValue(String key) {
		return unsafeStringValue(key, null);
	}

	/**
	 * Gets raw value that has not had any filtering or processing. Be careful
	 * not to introduce security holes.
	 */
	public String unsafeStringValue(String key, String defaultValue) {
		// Same trimming and default rules as stringValue, but applied to the map built before
		// encoding.
		String value = (String) getUnsafeParameters().get(key);
		if (BravelixString.isSet(value))
			value = value.trim();
		else
			value = Confluence.getText(defaultValue);
		return value;
	}

	public String urlValue(String key) {
		String value = (String) getParameters().get(key);
		// Blank values are returned unchanged. Relative paths go through ensureStartsWith with "/"
		// and then the context path, while absolute URLs, mailto: links and "#" anchors are only
		// trimmed and have "&amp;" replaced.
		if (!BravelixString.isSet(value))
			return value;
		value = value.trim();
		value = value.replaceAll("&amp;", "&");
		if (!(value.contains("://") || value.startsWith("mailto:") || value
				.startsWith("#"))) {
			value = BravelixString.ensureStartsWith(value, "/");
			value = BravelixString.ensureStartsWith(value, Confluence.getContextPath());
		}
		return value;
	}

	public List<User> usersValue() throws MacroExecutionException {
		List users = usersValue("groups", "users");
		// The result is the include set minus the exclude set, sorted with UserNameSortOrder, so a
		// user listed in both is dropped.
		users.removeAll(usersValue("notgroups", "notusers"));
		Collections.sort(users, new UserNameSortOrder());
		return users;
	}

	protected List<User> usersValue(String groupsKey, String usersKey)
			throws MacroExecutionException {
		Set usernames = new HashSet();
		// Group names are split on commas only, while the users parameter goes through listValue,
		// which also splits on spaces. An unknown group throws MacroExecutionException with its
		// name.
		for (String groupName : commaSeparatedListValue(groupsKey)) {
			try {
				Group group = Confluence.getGroupManager().getGroup(groupName);
				if (group == null) {
					throw new EntityException();
				}
				Iterator it = Confluence.getGroupManager().getMemberNames(group).iterator();
				while (it.hasNext()) {
					usernames.add(it.next());
				}
			} catch (EntityException ex) {
				throw new MacroExecutionException("Couldn't find group "
						+ groupName);
			}
		}
		usernames.addAll(listValue(usersKey));
		try {
			// The set removes duplicate usernames before they are resolved to user objects.
			return Confluence.usersFromNames(new ArrayList(usernames));
		} catch (EntityException ex) {
			throw new MacroExecutionException(ex.getMessage());
		}
	}

	public void velocityContextAdd(Object key, Object value) {
		getVelocityContext().put(key, value);
	}
}
