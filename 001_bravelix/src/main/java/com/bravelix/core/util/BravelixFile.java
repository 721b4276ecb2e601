package com.bravelix.core.util;

import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.zip.CRC32;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.HiddenFileFilter;

/**
 * Static file utility methods.
 */
public class BravelixFile {

	protected static final String BRAVELIX_HOME_FOLDER = "bravelix";

	/** Allow the current user to download the given file */
	public static void allowUserToDownload(File file) throws IOException {
		Confluence.getGateKeeper().addKey(
			prepareDownloadPath(file.getPath()),
			Confluence.getConfluenceUser());
	}

	/** File or directory */
	public static void copy(File sourceFile, File newFile)
		throws FileNotFoundException, IOException {
		if (!sourceFile.exists()) {
			return;
		}

		if (sourceFile.isDirectory()) {
			// Create directory
			ensurePathExists(newFile);

			// Write sub files/directories
			for (File file : sourceFile.listFiles(HiddenFileFilter.VISIBLE)) {
				copy(file, new File(newFile, file.getName()));
			}

		} else {
			// Write file
			writeInputStream(
				new BufferedInputStream(new FileInputStream(sourceFile)),
				newFile);
		}
	}

	public static File getAndEnsureBravelixDirectoryExists(String aName)
		throws IOException {
		return getAndEnsureDirectoryExists(getBravelixHomeFolder(), aName);
	}

	public static File getAndEnsureDirectoryExists(
		File rootDirectory,
		String directory) throws IOException {
		File location = new File(rootDirectory, directory);
		ensurePathExists(location);
		return location;
	}

	public static void ensurePathExists(File directory) throws IOException {
		synchronized (directory.getAbsolutePath()) {
			directory.mkdirs();
		}
	}

	public static void ensurePathExists(String directory) throws IOException {
		ensurePathExists(new File(directory));
	}

	public static String fileExtension(File file) {
		return fileExtension(file.getName());
	}

	public static String fileExtension(String filename) {
		int i = filename.lastIndexOf(".");
		return i == -1 ? "" : filename.substring(i + 1);
	}

	public static String fileWithExtension(File file, String extension) {
		return fileWithExtension(file.getName(), extension);
	}

	public static String fileWithExtension(String filename, String extension) {
		String filenameRoot = nameWithoutExtension(filename);
		return filenameRoot + "." + extension;
	}

	public static File getBravelixHomeFolder() {
		File homeFolder =
			new File(Confluence.getConfluenceHome(), BRAVELIX_HOME_FOLDER);

		try {
			ensurePathExists(homeFolder);

		} catch (IOException e) {
			BravelixLog.logError(
				"Unable to create Bravelix Theme Press configuration"
					+ " directory: " + homeFolder,
				e);
		}

		return homeFolder;
	}

	/** File in the Bravelix home folder */
	public static File getBravelixFile(String aName) {
		return new File(getBravelixHomeFolder(), aName);
	}

	public static long getCheckSum(File aFile) throws IOException {
		CRC32 checksum = new CRC32();
		checksum.update(readBytes(aFile));
		return checksum.getValue();
	}

	/** Confluence temporary directory used for multipart uploads and exports */
	public static String getConfluenceTempDirectoryPath() {
		return Confluence.getBootstrapManager().getFilePathProperty(
			"webwork.multipart.saveDir");
	}

	/** Confluence file (e.g. space export) located by filename */
	public static File getConfluenceTempDirectoryPath(String filename) {
		return new File(getConfluenceTempDirectoryPath(), filename);
	}

	public static InputStream inputStreamUTF8(File file) throws IOException {
		InputStreamReader reader =
			new InputStreamReader(new FileInputStream(file), "UTF8");

		return IOUtils.toInputStream(
			org.apache.commons.io.IOUtils.toString(reader), StandardCharsets.UTF_8);
	}

	public static boolean isImage(File file) {
		return isImage(file.getName());
	}

	public static boolean isImage(String filename) {
		if (!BravelixString.isSet(filename)) {
			return false;
		}

		filename = filename.toLowerCase();
		return filename.endsWith(".png") || filename.endsWith(".gif")
			|| filename.endsWith(".jpg") || filename.endsWith(".jpeg");
	}

	public static boolean isVideo(String filename) {
		if (!BravelixString.isSet(filename)) {
			return false;
		}

		filename = filename.toLowerCase();
		return filename.endsWith(".mp4") || filename.endsWith(".webm")
			|| filename.endsWith(".ogg");
	}

	/**
	 * Return list of names, not "File" instances.
	 */
	public static BravelixList<String> namesFromFiles(List<File> files) {
		BravelixList<String> names = new BravelixList<String>(files.size());
		for (File file : files) {
			names.add(file.getName());
		}
		return names;
	}

	public static String nameWithoutExtension(File file) {
		return nameWithoutExtension(file.getName());
	}

	public static String nameWithoutExtension(String filename) {
		int i = filename.lastIndexOf(".");
		return i == -1 ? filename : filename.substring(0, i);
	}

	/**
	 * If we are downloading a file from Confluence, prepare a path so that it
	 * will download correctly.
	 */
	public static String prepareDownloadPath(String path) throws IOException {
		if (Confluence.isConfluenceVersionAtLeast("7.19")) {
			String canonicalPath = new File(path).getCanonicalPath();
	
			// Remove everything up to and including the temp directory
			int exportDirIndex =
				canonicalPath.indexOf(getConfluenceTempDirectoryPath());
			if (exportDirIndex != -1) {
				path =
					canonicalPath.substring(
						exportDirIndex
							+ getConfluenceTempDirectoryPath().length());
			}
	
			return "/download/export" + path.replaceAll("\\\\", "/");
	
		} else {
			String homeDir =
				Confluence.getConfluenceHomeDirectory().getCanonicalPath();
	
			// Remove everything before Confluence Home
			String canonicalPath = new File(path).getCanonicalPath();
			int homeDirIndex = canonicalPath.indexOf(homeDir);
	
			if (homeDirIndex != -1) {
				// Remove the home directory and the slash from front. Also,
				// convert the slashes to forward slashes
				path =
					canonicalPath.substring(homeDirIndex
						+ homeDir.length() + 1);
			}
	
			return "/download/" + path.replaceAll("\\\\", "/");
		}
	}

	public static String readBuffer(BufferedReader reader) throws IOException {
		StringBuffer readBuffer = new StringBuffer();
		String readLine = null;
		try {
			while ((readLine = reader.readLine()) != null) {
				readBuffer.append(readLine + "\n");
			}
		} catch (IOException ex) {
			throw ex;
		} finally {
			reader.close();
		}
		return readBuffer.toString();
	}

	public static byte[] readBytes(File aFile) throws IOException {
		if (aFile == null) {
			throw new IOException("No file to read.");
		}
		return org.apache.commons.io.IOUtils
			.toByteArray(new FileInputStream(aFile));
	}

	public static String readFile(File aFile) throws IOException {
		return aFile.exists()
			? readBuffer(new BufferedReader(new FileReader(aFile))) : "";
	}

	public static String readFile(String aFilePath) throws IOException {
		return readFile(new File(aFilePath));
	}

	public static String readFileUTF8(File aFile) throws IOException {
		return aFile
			.exists()
				? readBuffer(new BufferedReader(new InputStreamReader(
					new FileInputStream(aFile), "UTF8")))
				: "";
	}

	public static String readFileUTF8(String aFilePath) throws IOException {
		return readFileUTF8(new File(aFilePath));
	}

	public static BravelixList<String> readFileUTF8Lines(File aFile)
		throws IOException {
		return aFile.exists()
			? readInputStreamUTF8Lines(new FileInputStream(aFile))
			: new BravelixList<String>();
	}

	public static BravelixList<String> readInputStreamUTF8Lines(
		InputStream inputStream) throws IOException {
		BravelixList<String> lines = new BravelixList<String>();
		BufferedReader reader =
			new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
		try {
			String str;
			while ((str = reader.readLine()) != null) {
				lines.add(str);
			}
		} catch (IOException ex) {
			throw ex;
		} finally {
			reader.close();
		}
		return lines;
	}

	public static String readInputStream(InputStream inputStream)
		throws IOException {
		return readBuffer(new BufferedReader(new InputStreamReader(inputStream)));
	}

	public static String readInputStreamUTF8(InputStream inputStream)
		throws IOException {
		return readBuffer(new BufferedReader(new InputStreamReader(inputStream,
			"UTF8")));
	}

	public static Properties readProperties(File aFile) {
		try {
			return readProperties(new FileInputStream(aFile));
		} catch (FileNotFoundException e) {
			return new Properties();
		}
	}

	public static Properties readProperties(InputStream inputStream) {
		Properties properties = new Properties();
		try {
			properties.load(new InputStreamReader(inputStream, "UTF8"));
		} catch (Exception ex) {
			BravelixLog.logError("Failed to read properties input stream.", ex);
		}
		return properties;
	}

	public static void removeFile(File aFile) {
		if (aFile.getName().equals(".") || aFile.getName().equals("..")) {
			return;
		} else if (aFile.isDirectory()) {
			for (File file : aFile.listFiles()) {
				removeFile(file);
			}
		}
		aFile.delete();
	}

	public static String separator() {
		return System.getProperty("file.separator");
	}

	public static void write(String data, File outputFile) throws IOException {
		write(data, outputFile, false);
	}

	public static void write(String data, File outputFile, boolean append)
		throws IOException {
		FileWriter writer = new FileWriter(outputFile, append);
		writer.write(data);
		writer.flush();
		writer.close();
	}

	public static void writeFileUTF8(String data, File outputFile)
		throws IOException {
		FileOutputStream outputStream = new FileOutputStream(outputFile);
		Writer writer = new OutputStreamWriter(outputStream, "UTF8");
		writer.write(data);
		writer.flush();
		writer.close();
	}

	public static void writeFileUTF8Lines(List<String> lines, File outputFile)
		throws IOException {
		FileOutputStream outputStream = new FileOutputStream(outputFile);
		BufferedWriter writer =
			new BufferedWriter(new OutputStreamWriter(outputStream, "UTF8"));

		for (String line : lines) {
			writer.write(line);
			writer.newLine();
		}
		writer.flush();
		writer.close();
	}

	public static void writeInputStream(InputStream inputStream, File outputFile)
		throws IOException {
		writeInputStream(inputStream, outputFile, false);
	}

	public static void writeInputStream(
		InputStream inputStream,
		File outputFile,
		boolean append) throws IOException {

		if (inputStream == null) {
			throw new IOException("No input stream provided to write to file: "
				+ outputFile.getPath());
		}
		FileOutputStream outputStream = new FileOutputStream(outputFile, append);
		byte[] buffer = new byte[1024];
		int size;
		while ((size = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, size);
		}
		inputStream.close();
		outputStream.flush();
		outputStream.close();
	}

	/**
	 * Writes the contents of the URL to a file.
	 */
	public static void writeURL(String aURL, File outputFile)
		throws IOException {
		URL url = new URL(aURL);
		URLConnection connection = url.openConnection();
		writeInputStream(connection.getInputStream(), outputFile);
	}

}
