// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.util.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unzips from a stream; the stream is read once, on first use, and kept in memory. */
public class StreamUnzipper implements Unzipper {

	private final InputStream stream;
	private final File targetDirectory;
	private byte[] archive;

	public StreamUnzipper(InputStream stream, File targetDirectory) {
		this.stream = stream;
		this.targetDirectory = targetDirectory;
	}

	public ZipEntry[] entries() throws IOException {
		List<ZipEntry> entries = new ArrayList<>();
		try (ZipInputStream zip = open()) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				entries.add(entry);
			}
		}
		return entries.toArray(new ZipEntry[0]);
	}

	public File unzipFileInArchive(String entryName) throws IOException {
		try (ZipInputStream zip = open()) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				if (entry.getName().equals(entryName)) {
					File target = FileUnzipper.targetFile(targetDirectory, entryName);
					if (entry.isDirectory()) {
						Files.createDirectories(target.toPath());
					} else {
						Files.createDirectories(target.getParentFile().toPath());
						Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					return target;
				}
			}
		}
		throw new FileNotFoundException(entryName + " is not in the archive");
	}

	private ZipInputStream open() throws IOException {
		if (archive == null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = stream) {
				in.transferTo(bytes);
			}
			archive = bytes.toByteArray();
		}
		return new ZipInputStream(new ByteArrayInputStream(archive));
	}
}
