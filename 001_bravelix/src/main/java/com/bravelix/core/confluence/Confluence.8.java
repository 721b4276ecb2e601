package com.bravelix.core.confluence;
import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.JsonString;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.ContentType;
import com.atlassian.confluence.api.model.content.JsonContentProperty;
import com.atlassian.confluence.api.model.content.Version;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.model.reference.Reference;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.core.SaveContext;
import com.atlassian.confluence.labels.DisplayableLabel;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Draft;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.WikiRenderException;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.ContentSearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.LabelQuery;
import com.atlassian.confluence.search.v2.searchfilter.SiteSearchPermissionsSearchFilter;
import com.atlassian.confluence.search.v2.sort.TitleSort;
import com.atlassian.confluence.security.SpacePermission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.fugue.Option;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.User;
import com.bravelix.core.develop.ExternalDevelopmentMode;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.theme.ThemeResourceServlet;
import com.bravelix.core.util.BravelixBoolean;
import com.bravelix.core.util.BravelixFile;
import com.bravelix.core.util.BravelixString;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLStreamException;
import org.apache.velocity.context.Context;

public class Confluence
{
	public static Set<Space> permittedSpaces(boolean includePersonalSpaces)
	{
		if(includePersonalSpaces)
		{		
			return new HashSet<Space>(getSpaceManager().getAllSpaces(SpacesQuery.newQuery().forUser(getConfluenceUser()).build())); 
		}
		
		return new HashSet<Space>(getSpaceManager().getAllSpaces(SpacesQuery.newQuery().withSpaceType(SpaceType.GLOBAL).forUser(getConfluenceUser()).build()));
	}

	public static BufferedImage readImageAttachment( AbstractPage abstractPage,
		String attachmentName )
	{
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

		try
		{
			return ImageIO.read(
				getAttachmentData( attachment));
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
			cookie.setMaxAge( 0);
			cookie.setPath( "/");
			servletResponse.addCookie( cookie);
		}
	}

	public static void removeHistoricalAttachmentVersions( AbstractPage abstractPage )
	{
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
		getLabelManager().removeLabel( aSpace.getDescription(), aLabel);
	}

	public static void removeSpacePermissionFromGroup( String permission,
		Space aSpace, String groupName )
	{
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
		if ( abstractPage == null)
		{
			return "";
		}

		if ( renderContextPage == null)
		{
			renderContextPage = abstractPage;
		}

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
		return !BravelixString.isSet( xhtmlContent) ? "" :
			getViewRenderer().render( xhtmlContent, getConversionContext( renderContextPage));
	}

	public static String renderComment( Comment comment )
	{
		ContentEntityObject ceo = comment.getContainer();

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
			String filePath = ThemeResourceServlet.getServerFileLocation( filePathName);
			String templateContent = BravelixFile.readFile( filePath);

			return VelocityUtils.getRenderedContent( templateContent, velocityContext);
		}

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

		saveContentProperty( ceo, key,
			valueList.isEmpty() ? null : new JsonString( jsonArray.toString()));
	}

	public static void saveContentProperty( ContentEntityObject ceo, String key,
		JsonString jsonString )
	{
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
			if ( foundPropertyOpt.isDefined())
			{
				getContentPropertyService().delete( foundPropertyOpt.getOrNull());
			}
		}
		else if ( foundPropertyOpt.isDefined())
		{
			JsonContentProperty foundProperty = foundPropertyOpt.get();
			Version version = foundProperty.getVersion();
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
		saveContentProperty( ceo, key, BravelixString.isSet( value) ?
			new JsonString( "\"" + value.replace( "\\", "\\\\").replace( "\"", "\\\"") + "\"") : null);
	}

	public static void savePage( AbstractPage abstractPage, String storageFormat,
		String versionComment, boolean notifyWatchers )
		throws Exception
	{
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
		AbstractPage originalPage = (AbstractPage)aPage.clone();

		aPage.setTitle( aTitle);

		SaveContext saveContext = new DefaultSaveContext( false, false, false);
		saveContext.setUpdateLastModifier( true);
		originalPage.setLastModificationDate( new Date());
		originalPage.setLastModifier( getConfluenceUser());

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

		AbstractPage originalPage = (AbstractPage)abstractPage.clone();

		abstractPage.setTitle( pageTitle);
		abstractPage.setBodyAsString( storageFormat);

		if ( abstractPage instanceof Page && position != null)
		{
			( (Page)abstractPage).setPosition( position.intValue());
		}

		abstractPage.setVersionComment( BravelixString.trimToString( versionComment));

		SaveContext saveContext = new DefaultSaveContext( false, false, false);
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
		AbstractPage originalPage = (AbstractPage)abstractPage.clone();

		abstractPage.setBodyAsString( xhtmlContent);
		abstractPage.setVersionComment(
			BravelixString.isSet( comment) ? comment : "");

		if ( abstractPage instanceof Page && position != null)
		{
			( (Page)abstractPage).setPosition( position.intValue());
		}

		SaveContext saveContext =
			new DefaultSaveContext( !notifyWatchers, !notifyWatchers, false);

		saveContext.setUpdateLastModifier( true);
		abstractPage.setLastModificationDate( new Date());
		abstractPage.setLastModifier( getConfluenceUser());

		getPageManager().saveContentEntity( abstractPage, originalPage, saveContext);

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
		if ( labels.isEmpty())
		{
			return new ArrayList<>();
		}

		Set<SearchQuery> searchQueries = new HashSet<>();

		Space space = getSpace( spaceKey);
		if ( space != null)
		{
			searchQueries.add( new InSpaceQuery( space.getKey()));
		}

		for ( DisplayableLabel label : (List<DisplayableLabel>)(List)labels )
		{
			if ( label != null)
			{
				searchQueries.add( new LabelQuery( label.getRealTitle()));
			}
		}

		searchQueries.add( new ContentTypeQuery( contentTypes));

		SearchQuery query = BooleanQuery.composeAndQuery( searchQueries);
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
}
