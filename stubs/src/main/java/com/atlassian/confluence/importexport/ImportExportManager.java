// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.importexport;

import java.io.IOException;

public interface ImportExportManager {

	/** The download path (below the context path) of the file in the temporary folder. */
	String prepareDownloadPath(String filePath) throws IOException;
}
