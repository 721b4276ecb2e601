package com.bravelix.core.confluence;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ConfluenceEntityObject;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.event.events.types.UserDriven;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.mail.notification.Notification;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.templates.PageTemplate;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.SearchQueryParameters;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchResult;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.sort.TitleSort;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.LabelUtil;
import com.atlassian.confluence.util.SpaceComparator;
import com.atlassian.core.AtlassianCoreException;
import com.atlassian.core.user.preferences.UserPreferences;
import com.atlassian.crowd.exception.GroupNotFoundException;
import com.atlassian.crowd.exception.UserNotFoundException;
import com.atlassian.event.Event;
import com.atlassian.user.EntityException;
import com.atlassian.user.User;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixBoolean;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import javax.xml.stream.XMLStreamException;

/**
 * A handy wrapper of common API methods for Confluence
 */
public class Confluence {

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
    List<ContentPermission> permissions2 =
        new ArrayList<ContentPermission>(permissions);
    getContentPermissionManager().setContentPermissions(permissions2, ceo, type);
  }

  public static void setCreationDate(AbstractPage abstractPage,
      final Date newDate) {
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
    // Clone the original page and set new modified date
    AbstractPage originalPage = (AbstractPage) aPage.clone();

    aPage.setTitle(aTitle);
    SaveContext saveContext = new DefaultSaveContext(false, false, false);
    saveContext.setUpdateLastModifier(true);
    originalPage.setLastModificationDate(new Date());
    originalPage.setLastModifier(getConfluenceUser());
    getPageManager().saveContentEntity(aPage, originalPage, saveContext);
    flushIndexQueue();
  }

  public static void setParent(List<Page> pages, Page parentPage,
      boolean preserveOrder) {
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
    getGlobalSettings().setSiteHomePage(spaceKey);
  }

  public static void setSiteThemeKey(String themeKey) {
    getThemeManager().setGlobalTheme(themeKey);
  }

  public static void setSpaceHomePage(Space aSpace, Page aPage) {
    if (getSpace(aPage) != aSpace) {
      return;
    }
    aSpace.setHomePage(aPage);
  }

  public static void setSpaceThemeKey(Space aSpace, String themeKey) {
    getThemeManager().setSpaceTheme(aSpace.getKey(), themeKey);
  }

  public static void setUser(User aUser) {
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
    categoryName = spaceCategoryAsLabel(categoryName);
    for (Object label : getLabelManager().getTeamLabelsForSpace(spaceKey)) {
      if (spaceCategoryAsLabel(((Label) label).getName()).equalsIgnoreCase(
          categoryName)) {
        return true;
      }
    }
    return false;
  }

  public static String spaceKeyFromLinkText(String linkText) {
    int marker = linkText.indexOf(":");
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
      labelsAnd.add(new BravelixList(BravelixString.split(labelName, "&")));
    }

    if (labelsAnd.isEmpty()) {
      spacesWithLabels = permittedSpaces;
    } else {
      for (BravelixList<String> labels : labelsAnd) {
        if (labels.isEmpty()) {
          continue;
        }

        Label label = getLabelManager().getLabel(labels.first());
        if (label != null) {
          for (Space space : getLabelManager().getSpacesWithLabel(label)) {
            if (spaceHasAllCategories(space.getKey(), labels)) {
              spacesWithLabels.add(space);
            }
          }
        }
      }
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

    for (String groupName : groupNameList) {
      if (!isValidConfluenceGroupName(groupName)) {
        throw new GroupNotFoundException("Invalid group name.");
      }
    }

    ContentPermissionSet permissionSet =
        abstractPage.getContentPermissionSet(contentPermission);
    // Remove permissions added, but no longer listed
    if (permissionSet != null) {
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

    for (String userName : userNameList) {
      if (!isUsernameValid(userName)) {
        throw new UserNotFoundException("Invalid user name.");
      }
    }

    ContentPermissionSet permissionSet =
        abstractPage.getContentPermissionSet(contentPermission);
    // Remove permissions added, but no longer listed
    if (permissionSet != null) {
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

    return BravelixString.isSet(entity.getLastModifierName()) ? getUser(entity.getLastModifierName())
        : null;
  }

  public static List<User> usersFromNames(List<String> usernameList)
      throws EntityException {
    List<User> users = new ArrayList<User>();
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
    while (!getBootstrapManager().isSetupComplete()) {
      try {
        BravelixLog.log("Waiting for Confluence setup to complete...");
        Thread.sleep(500);
      } catch (InterruptedException e) {
      }
    }
  }

  public static void waitForIndexingToFinish() {
    while (getIndexManager().isFlushing() || getIndexManager().isReIndexing()) {
      try {
        Thread.sleep(300);
      } catch (InterruptedException e) {
      }
    }
  }

  public static Notification watchNotification(AbstractPage abstractPage) {
    return watchNotification(getConfluenceUser(), abstractPage);
  }

  public static Notification watchNotification(User aUser,
      AbstractPage abstractPage) {
    return getNotificationManager().getNotificationByUserAndContent(aUser,
        abstractPage.getEntity());
  }

  public static String webSafe(String string) {
    return GeneralUtil.htmlEncode(string);
  }
}
