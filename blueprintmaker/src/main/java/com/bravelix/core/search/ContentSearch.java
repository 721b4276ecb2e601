/*
 * Static helpers that build Confluence v2 search query pieces and run them through the search
 * manager. Most builders return null when their input is empty, unset or not relevant. The
 * searchBy methods add only the non-null pieces as required clauses of one BooleanQuery, and
 * runSearch then executes it. Space limits are split between spaceCategoryQuery, used only for the
 * global-spaces filter, and inSpaceQuery, used for key and category filters. searchSort picks the
 * result order, and labelTitles supplies display names for labels.
 */
package com.bravelix.core.search;

import com.atlassian.confluence.macro.query.BooleanQueryFactory;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.service.SpaceCategoryEnum;
import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.search.v2.InvalidSearchException;
import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResults;
import com.atlassian.confluence.search.v2.SearchSort;
import com.atlassian.confluence.search.v2.query.AttachmentTypeQuery;
import com.atlassian.confluence.search.v2.query.BooleanQuery;
import com.atlassian.confluence.search.v2.query.ContentTypeQuery;
import com.atlassian.confluence.search.v2.query.DateRangeQuery;
import com.atlassian.confluence.search.v2.query.InSpaceQuery;
import com.atlassian.confluence.search.v2.query.LabelQuery;
import com.atlassian.confluence.search.v2.query.SpaceCategoryQuery;
import com.atlassian.confluence.search.v2.sort.CreatedSort;
import com.atlassian.confluence.search.v2.sort.TitleSort;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.set.ListOrderedSet;

public class ContentSearch {
	/**
	 * Callers pass these names as spaceFilter. inSpaceQuery treats any filter other than the
	 * category, global and all-spaces names as a list of space keys.
	 */
	public static final String SPACE_FILTER_CATEGORY = "specified categories";
	public static final String SPACE_FILTER_KEYS = "specified keys";
	public static final String SPACE_FILTER_GLOBAL_SPACES = "all global spaces";
	public static final String SPACE_FILTER_ALL_SPACES = "all spaces";
	public static final String ORDER_MOST_RECENT = "most recent";

	/**
	 * A null or empty list gives null, so the searchBy methods skip the type limit.
	 */
	public static ContentTypeQuery contentTypeQuery(
		List<ContentTypeEnum> contentTypes) {
		return (contentTypes == null) || contentTypes.isEmpty() ? null
			: new ContentTypeQuery(contentTypes);
	}

	public static AttachmentTypeQuery imageAttachmentTypeQuery() {
		return new AttachmentTypeQuery(Attachment.Type.IMAGE);
	}

	/**
	 * Only the global-spaces filter yields a query. inSpaceQuery returns null for that same
	 * filter, so the two never both limit the space.
	 */
	public static SpaceCategoryQuery spaceCategoryQuery(String spaceFilter) {
		return SPACE_FILTER_GLOBAL_SPACES.equals(spaceFilter)
			? new SpaceCategoryQuery(SpaceCategoryEnum.GLOBAL,
				Confluence.getLabelManager()) : null;
	}

	/**
	 * Both bounds are inclusive, and the range is checked against the modification date, not the
	 * creation date.
	 */
	public static DateRangeQuery dateRangeQuery(Date from, Date to) {
		return new DateRangeQuery(from, to, true, true,
			DateRangeQuery.DateRangeQueryType.MODIFIED);
	}

	/**
	 * Restrict a search to the given space
	 */
	public static InSpaceQuery inSpaceQuery(String spaceKey) {
		// A key that BravelixString.isSet rejects gives null, so no space limit is added.
		return BravelixString.isSet(spaceKey) ? new InSpaceQuery(spaceKey)
			: null;
	}

	public static InSpaceQuery inSpaceQuery(String spaceFilter,
		List<String> spaceKeysOrCategories) {
		return inSpaceQuery(spaceFilter, spaceKeysOrCategories, null);
	}

	/**
	 * Returns null when no space limit applies. For the category filter, the categories are
	 * replaced by the keys of spaces that carry them, and an empty category list gives an empty
	 * key set. For other filters, an empty key list falls back to defaultSpaceKey, or null if no
	 * default is set. Keys go into a HashSet, so duplicates collapse.
	 */
	public static InSpaceQuery inSpaceQuery(String spaceFilter,
		List<String> spaceKeysOrCategories, String defaultSpaceKey) {
		if (!BravelixString.isSet(spaceFilter)
			|| SPACE_FILTER_ALL_SPACES.equals(spaceFilter)
			|| SPACE_FILTER_GLOBAL_SPACES.equals(spaceFilter)) {
			return null;
		} else if (SPACE_FILTER_CATEGORY.equals(spaceFilter)) {
			List<Space> spaces = spaceKeysOrCategories.isEmpty()
				? new ArrayList<Space>() : Confluence.spacesWithCategories(
					spaceKeysOrCategories, new ArrayList());
			// Only the local parameter is reassigned, so the caller's category list is left
			// unchanged.
			spaceKeysOrCategories = Confluence.spaceKeysFromSpaces(spaces);
		} else if (spaceKeysOrCategories.isEmpty()) {
			if (!BravelixString.isSet(defaultSpaceKey)) {return null;}
			// Adds to the list the caller passed in, so the caller sees the default key
			// afterwards.
			spaceKeysOrCategories.add(defaultSpaceKey);
		}
		return new InSpaceQuery(new HashSet<String>(spaceKeysOrCategories));
	}

	public static LabelQuery labelQuery(String label) {
		return BravelixString.isSet(label) ? new LabelQuery(label) : null;
	}

	/**
	 * Returns null for an empty label list; isEmpty is called on it, so the list itself must not
	 * be null. Included labels are combined with AND when matchAllLabels is true and with OR
	 * otherwise. For example, labels a and b with false match content labelled a or b.
	 */
	public static SearchQuery labelsQuery(List<String> labels,
		boolean matchAllLabels, List<String> excludeLabels) {
		if (labels.isEmpty()) {return null;}
		// ListOrderedSet keeps the label queries in input order.
		Set<SearchQuery> set = new ListOrderedSet();
		for (String label : labels) {
			set.add(new LabelQuery(label));
		}
		SearchQuery includeQuery = matchAllLabels
			? BooleanQuery.composeAndQuery(set)
			: BooleanQuery.composeOrQuery(set);
		if ((excludeLabels == null) || excludeLabels.isEmpty()) {
			return includeQuery;
		} else {
			Set<SearchQuery> includeQueries = new HashSet<SearchQuery>();
			includeQueries.add(includeQuery);
			Set<SearchQuery> excludeQueries = new HashSet<SearchQuery>();
			for (String label : excludeLabels) {
				excludeQueries.add(new LabelQuery(label));
			}
			// The include query is the only required clause, and the exclude labels form the
			// must-not clauses.
			return new BooleanQuery(includeQueries, null, excludeQueries);
		}
	}

	/**
	 * Map of labels requested and titles
	 */
	public static Map<String, String> labelTitles(AbstractPage abstractPage,
		String labels, String labelNameMapping) {
		// Fills the map in three passes, and later puts overwrite earlier ones. First come labels
		// on the page and then requested labels, both named by humanize. Last come the
		// labelNameMapping entries, so the mapping wins.
		Map<String, String> labelTitles = new HashMap<String, String>();
		for (String label : BravelixString
			.split(Confluence.getLabelString(abstractPage))) {
			labelTitles.put(label, BravelixString.humanize(label));
		}
		for (String label : BravelixString.splitCommaSeparated(labels)) {
			labelTitles.put(label, BravelixString.humanize(label));
		}
		for (String labelPair : BravelixString
			.splitCommaSeparated(labelNameMapping)) {
			BravelixList<String> pair = new BravelixList<String>(
				BravelixString.split(labelPair, "="));
			// "foo=Foo Bar" maps foo to Foo Bar, and a bare "baz" maps baz to titleize(baz).
			// Entries that split into more than two parts are ignored.
			if (pair.size() == 2) {
				labelTitles.put(pair.first(), pair.last());
			} else if (pair.size() == 1) {
				labelTitles
					.put(pair.first(), BravelixString.titleize(pair.first()));
			}
		}
		return labelTitles;
	}

	/**
	 * A null offset runs an unpaged search. When an offset is given, limit must also be non-null,
	 * since both are unboxed. The fully qualified ContentSearch here is the Confluence search
	 * class.
	 */
	protected static SearchResults runSearch(BooleanQuery query,
		SearchSort searchSort, Set<String> fieldsToFetch, Integer offset,
		Integer limit) throws InvalidSearchException {
		ISearch search = (offset == null)
			? new com.atlassian.confluence.search.v2.ContentSearch(query,
				searchSort) : new com.atlassian.confluence.search.v2.ContentSearch(
				query, searchSort, offset.intValue(), limit.intValue());
		return Confluence.getSearchManager().search(search, fieldsToFetch);
	}

	/**
	 * Search for content in a date range.
	 */
	public static SearchResults searchByDate(Set<String> fieldsToFetch,
		SpaceCategoryQuery spaceCategoryQuery, InSpaceQuery inSpaceQuery,
		ContentTypeQuery contentTypeQuery, DateRangeQuery dateRangeQuery,
		Integer offset, Integer limit, SearchSort searchSort)
		throws InvalidSearchException {
		// Passes null as the label query, so only the category, space, type and date limits apply.
		return searchByDateAndLabel(fieldsToFetch, spaceCategoryQuery,
			inSpaceQuery, contentTypeQuery, dateRangeQuery, null, offset,
			limit, searchSort);
	}

	public static SearchResults searchByDateAndLabel(Set<String> fieldsToFetch,
		SpaceCategoryQuery spaceCategoryQuery, InSpaceQuery inSpaceQuery,
		ContentTypeQuery contentTypeQuery, DateRangeQuery dateRangeQuery,
		SearchQuery labelQuery, Integer offset, Integer limit,
		SearchSort searchSort) throws InvalidSearchException {
		// Each non-null piece becomes a must clause, so a result has to match all of them.
		BooleanQueryFactory queryFactory = new BooleanQueryFactory();
		if (spaceCategoryQuery != null) {queryFactory.addMust(spaceCategoryQuery);}
		if (labelQuery != null) {queryFactory.addMust(labelQuery);}
		if (dateRangeQuery != null) {queryFactory.addMust(dateRangeQuery);}
		if (contentTypeQuery != null) {queryFactory.addMust(contentTypeQuery);}
		if (inSpaceQuery != null) {queryFactory.addMust(inSpaceQuery);}
		BooleanQuery query = queryFactory.toBooleanQuery();
		return runSearch(query, searchSort, fieldsToFetch, offset, limit);
	}

	public static SearchResults searchImagesByDateAndLabel(
		Set<String> fieldsToFetch, SpaceCategoryQuery spaceCategoryQuery,
		InSpaceQuery inSpaceQuery, DateRangeQuery dateRangeQuery,
		SearchQuery labelQuery, Integer offset, Integer limit,
		SearchSort searchSort) throws InvalidSearchException {
		BooleanQueryFactory queryFactory = new BooleanQueryFactory();
		List<ContentTypeEnum> contentTypes = new ArrayList<ContentTypeEnum>();
		contentTypes.add(ContentTypeEnum.ATTACHMENT);
		// Attachment type and image type are always required here, so results are limited to image
		// attachments. contentTypeQuery cannot return null for this one-element list.
		queryFactory.addMust(contentTypeQuery(contentTypes));
		queryFactory.addMust(imageAttachmentTypeQuery());
		if (spaceCategoryQuery != null) {queryFactory.addMust(spaceCategoryQuery);}
		if (labelQuery != null) {queryFactory.addMust(labelQuery);}
		if (dateRangeQuery != null) {queryFactory.addMust(dateRangeQuery);}
		if (inSpaceQuery != null) {queryFactory.addMust(inSpaceQuery);}
		BooleanQuery query = queryFactory.toBooleanQuery();
		return runSearch(query, searchSort, fieldsToFetch, offset, limit);
	}

	/**
	 * equalsIgnoreCase accepts null, so any other value, including null, sorts by title ascending.
	 * "most recent" in any case sorts by creation date, newest first.
	 */
	public static SearchSort searchSort(String order) {
		return ORDER_MOST_RECENT.equalsIgnoreCase(order) ? CreatedSort.DESCENDING
			: TitleSort.ASCENDING;
	}
}
