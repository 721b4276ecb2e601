// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.util.zip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUnzipper implements Unzipper {

	private final File zipFile;
	private final File targetDirectory;

	public FileUnzipper(File zipFile, File targetDirectory) {
		this.zipFile = zipFile;
		this.targetDirectory = targetDirectory;
	}

	public File unzipFileInArchive(String entryName) throws IOException {
		try (ZipFile zip = new ZipFile(zipFile)) {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) {
				throw new FileNotFoundException(entryName + " is not in " + zipFile);
			}
			File target = targetFile(targetDirectory, entryName);
			if (entry.isDirectory()) {
				Files.createDirectories(target.toPath());
			} else {
				Files.createDirectories(target.getParentFile().toPath());
				try (InputStream in = zip.getInputStream(entry)) {
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return target;
		}
	}

	/** The file for the entry, which must lie inside the target directory. */
	static File targetFile(File targetDirectory, String entryName) throws IOException {
		File target = new File(targetDirectory, entryName);
		String root = targetDirectory.getCanonicalPath() + File.separator;
		if (!(target.getCanonicalPath() + File.separator).startsWith(root)) {
			throw new IOException("Zip entry outside the target directory: " + entryName);
		}
		return target;
	}
}
