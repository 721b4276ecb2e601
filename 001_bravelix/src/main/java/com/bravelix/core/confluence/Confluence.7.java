package com.bravelix.core.confluence;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.AbstractLabelableEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.WikiRenderException;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.LabelUtil;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.renderer.links.GenericLinkParser;
import com.atlassian.seraph.auth.AuthenticatorException;
import com.atlassian.seraph.config.SecurityConfigFactory;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.User;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixString;
import com.opensymphony.webwork.ServletActionContext;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.lang.StringUtils;

public class Confluence {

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

    boolean not = aLabel.startsWith("~");
    if (not)
      aLabel = aLabel.substring(1);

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
    if (aUser == null)
      return hasSpacePermissionForAnonymous(permissionType, aSpace);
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
    HttpServletRequest r = getServletRequest();
    return r != null && "no-cache".equals(r.getHeader("Pragma"))
      && "no-cache".equals(r.getHeader("Cache-Control"));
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
    String[] currentVersion = getConfluenceVersionNumber().split("\\.");
    String[] compareVersion = versionString.split("\\.");

    Integer i = 0;
    while (i < currentVersion.length && i < compareVersion.length) {
      if (!currentVersion[i].equals(compareVersion[i]))
        break;
      i++;
    }

    if (!(i < currentVersion.length && i < compareVersion.length))
      return currentVersion.length >= compareVersion.length;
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
    return aSpace != null
      && aSpace.getDescription().isFavourite(getConfluenceUser());
  }

  public static boolean isGroupMember(String groupName) {
    return !isAnonymousUser() && isGroupMember(getConfluenceUser(), groupName);
  }

  public static boolean isGroupMember(ConfluenceUser user, String groupName) {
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
    return isPage(abstractPage)
      && abstractPage.equals(getSpace(abstractPage).getHomePage());
  }

  public static boolean isMobile() {
    return (getServletRequest() == null);
  }

  public static boolean isNewDashboardEnabledForCurrentUser() {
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
    return aPage == rootPage || getAncestors(aPage).contains(rootPage);
  }

  public static boolean isPdf(Attachment attachment) {
    return attachment.getFileExtension().toLowerCase().equals("pdf")
      || attachment.getMediaType().toLowerCase().indexOf("pdf") > -1;
  }

  public static boolean isRemotePageView() {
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
    return !StringUtils.isEmpty(aKey) && Space.isValidSpaceKey(aKey);
  }

  /**
   * Check if the page is being viewed from in the Confluence admin console.
   */
  public static boolean isViewingAdminConsole() {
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
    SecurityConfigFactory.getInstance().getAuthenticator().login(ServletActionContext.getRequest(),
      ServletActionContext.getResponse(), username, password, true);
  }

  public static String macroAsStorage(AbstractPage abstractPage,
    MacroDefinition macro)
    throws XhtmlException {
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
    String result = getXhtmlContent().convertWikiToStorage(wikiMarkup,
      getConversionContext(renderContextPage), migrationExceptions);

    // Report exceptions
    for (RuntimeException ex : migrationExceptions) {
      BravelixLog.logError("Failed to convert wiki markup to XHTML:\n" + wikiMarkup, ex);
    }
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
}
