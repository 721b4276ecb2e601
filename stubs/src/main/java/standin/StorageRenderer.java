// Stand-in for Confluence: no part of the plug-in. The renderer of the stand-in: it does not render
// macros, so the storage format comes back as it is.
package standin;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.Renderer;

public class StorageRenderer implements Renderer {

	public StorageRenderer() {
	}

	public String render(String xhtml, ConversionContext context) {
		// Confluence renders storage format to view HTML.
		return xhtml;
	}
}
