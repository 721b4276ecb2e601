// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

	/** Zips the files under the directory, with paths relative to it. */
	public static void createZipFile(File sourceDirectory, File zipFile) throws IOException {
		Path root = sourceDirectory.toPath();
		List<Path> files;
		try (Stream<Path> walk = Files.walk(root)) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (Path file : files) {
				zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, zip);
				zip.closeEntry();
			}
		}
	}

	/** Deletes the file, or the directory with all it holds; true if nothing is left. */
	public static boolean recursiveDelete(File file) {
		File[] children = file.isDirectory() && !Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				recursiveDelete(child);
			}
		}
		return file.delete() || !file.exists();
	}
}
