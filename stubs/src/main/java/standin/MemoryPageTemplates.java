// Stand-in for Confluence: no part of the plug-in. Confluence's page templates: a saved template
// gets an id and stays on its space.
package standin;

import com.atlassian.confluence.pages.templates.PageTemplate;
import com.atlassian.confluence.pages.templates.PageTemplateManager;

import java.util.Date;

public class MemoryPageTemplates implements PageTemplateManager {

	@Override
	public void savePageTemplate(PageTemplate template, PageTemplate originalTemplate) {
		if (template.getId() == 0) {
			template.setId(HostComponents.nextId());
			template.setCreationDate(new Date());
		}
		template.setLastModificationDate(new Date());
		if (template.getSpace() != null && !template.getSpace().getPageTemplates().contains(template)) {
			template.getSpace().addPageTemplate(template);
		}
	}
}
