/*
 * Adds marker words to a page's searchable text during indexing, so that searches can match pages
 * that are data templates or were created from one.
 */
package com.bravelix.blueprintmaker.extractor;

import com.atlassian.bonnie.Searchable;
import com.atlassian.bonnie.search.Extractor;
import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.blueprintmaker.model.BlueprintPage;
import com.bravelix.blueprintmaker.model.PageFields;
import com.bravelix.core.util.BravelixBoolean;

import org.apache.lucene.document.Document;

public class DataTemplateExtractor
		implements Extractor {

	public static final String PAGE_TEMPLATE_INDICATOR="bravelixDataTemplate";
	public static final String PAGE_FROM_TEMPLATE_INDICATOR="bravelixPageFromDataTemplate";
	/**
	 * The text form of boolean true, as produced by BravelixBoolean.
	 */
	public static final String TRUE=BravelixBoolean.valueFromBoolean(true);

	public void addFields(Document doc, StringBuffer searchableText, Searchable searchable) {
		// Other searchable content is left unchanged.
		if (searchable instanceof AbstractPage) {
			BlueprintPage.get(((AbstractPage)searchable).getId());

			if (BlueprintPage.isTemplate(((AbstractPage)searchable))) {
				// Each marker is followed by a space so that it stays a separate word from any
				// text appended after it.
				searchableText.append(PAGE_TEMPLATE_INDICATOR).append(" ");
			}

			if (PageFields.isFromTemplate(((AbstractPage)searchable))) {
				searchableText.append(PAGE_FROM_TEMPLATE_INDICATOR).append(" ");
			}
		}
	}

}
