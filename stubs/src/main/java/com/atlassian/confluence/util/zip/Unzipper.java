// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.util.zip;

import java.io.File;
import java.io.IOException;

public interface Unzipper {

	/** Writes the named entry of the archive into the target directory and returns the file. */
	File unzipFileInArchive(String entryName) throws IOException;
}
