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
 * Static file helpers rooted at the Bravelix folder under the Confluence home. Readers and writers
 * without "UTF8" in their name use the platform default charset.
 */
public class BravelixFile {
	protected static final String BRAVELIX_HOME_FOLDER = "bravelix";

	/**
	 * Allow the current user to download the file by registering its download
	 * path with the gate keeper.
	 * 
	 * @param file
	 * @throws IOException
	 */
	public static void allowUserToDownload(File file) throws IOException {
		// The key is stored in download URL form, so it matches the path the user later requests.
		String filePath = prepareDownloadPath(file.getPath());
		Confluence.getGateKeeper().addKey(filePath, Confluence.getConfluenceUser());
	}

	/**
	 * Copy the file with new name in the given path
	 * 
	 * @param sourceFile
	 * @param newFile
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void copy(File sourceFile, File newFile) throws FileNotFoundException, IOException {
		// Both isFile() and isDirectory() return false if the file doesn't
		// exist.
		if (!sourceFile.exists())
			return;

		// Directories are copied recursively and hidden entries are skipped. A missing source
		// returns above and copies nothing.
		if (sourceFile.isDirectory()) {
			ensurePathExists(newFile);
			for (File file : sourceFile.listFiles((java.io.FileFilter) HiddenFileFilter.VISIBLE)) {
				copy(file, new File(newFile, file.getName()));
			}
		}
		else {
			// writeInputStream closes this stream, including when the write fails.
			writeInputStream(new BufferedInputStream(new FileInputStream(sourceFile)), newFile);
		}
	}

	/**
	 * Returns a specific directory under Bravelix's home folder, creating it if
	 * needed.
	 * 
	 * @param aName the name of the subdirectory.
	 * @return the directory.
	 */
	public static File getAndEnsureBravelixDirectoryExists(String aName) throws IOException {
		return getAndEnsureDirectoryExists(getBravelixHomeFolder(), aName);
	}

	/**
	 * Returns a specific directory under the parent, creating it if needed.
	 * 
	 * @param rootDirectory the parent directory.
	 * @param directory the name of the subdirectory.
	 * @return the directory.
	 */
	public static File getAndEnsureDirectoryExists(File rootDirectory, String directory) throws IOException {
		File location = new File(rootDirectory, directory);
		ensurePathExists(location);
		return location;
	}

	/**
	 * Ensures that the path exists.
	 * 
	 * @param directory the path that should exist.
	 */
	public static void ensurePathExists(File directory) throws IOException {
		synchronized (directory.getAbsolutePath()) {
			// mkdirs also creates missing parents. An existing directory is left as it is.
			directory.mkdirs();
		}
	}

	/**
	 * Ensures that a Directory exists
	 * 
	 * @param directory, directory path
	 * @throws IOException
	 */
	public static void ensurePathExists(String directory) throws IOException {
		ensurePathExists(new File(directory));
	}

	public static String fileExtension(File file) {
		return fileExtension(file.getName());
	}

	public static String fileExtension(String filename) {
		// Only the text after the last dot counts: "archive.tar.gz" gives "gz", ".hidden" gives
		// "hidden", and "README" gives "".
		int dotIndex = filename.lastIndexOf(".");
		return (dotIndex == -1) ? "" : filename.substring(dotIndex + 1);
	}

	public static String fileWithExtension(File file, String extension) {
		return fileWithExtension(file.getName(), extension);
	}

	public static String fileWithExtension(String filename, String extension) {
		// "report.txt" with "pdf" gives "report.pdf". A name without a dot just gets the extension
		// appended.
		String filenameRoot = nameWithoutExtension(filename);
		return filenameRoot + "." + extension;
	}

	/**
	 * Bravelix's folder under Confluence's home folder.
	 * 
	 * @return File
	 */
	public static File getBravelixHomeFolder() {
		// Rebuilt and re-ensured on every call. A failure is only logged, and the path is still
		// returned.
		File homeFolder = new File(Confluence.getConfluenceHome(), BRAVELIX_HOME_FOLDER);
		try {
			ensurePathExists(homeFolder);
		}
		catch (IOException e) {
			BravelixLog.logError("Unable to create Bravelix Theme Press configuration directory: " + homeFolder, e);
		}
		return homeFolder;
	}

	/**
	 * Bravelix file under Bravelix's folder under Confluence's home folder.
	 * 
	 * @return File
	 */
	public static File getBravelixFile(String aName) {
		return new File(getBravelixHomeFolder(), aName);
	}

	/**
	 * Returns the checksum for the bytes of a file.
	 * 
	 * @param aFile a file.
	 * @return the checksum for the bytes of a file.
	 */
	public static long getCheckSum(File aFile) throws IOException {
		// The whole file is read into memory first. The CRC32 value lies in 0..2^32-1.
		CRC32 checksum = new CRC32();
		checksum.update(readBytes(aFile));
		return checksum.getValue();
	}

	/**
	 * Returns the absolute file path to Confluence's temp directory - we assume
	 * it exists.
	 * 
	 * @return the path
	 */
	public static String getConfluenceTempDirectoryPath() {
		// This is the directory Confluence saves multipart uploads to.
		return Confluence.getBootstrapManager().getFilePathProperty("struts.multipart.saveDir");
	}

	public static File getConfluenceTempDirectoryPath(String filename) {
		return new File(getConfluenceTempDirectoryPath(), filename);
	}

	public static InputStream inputStreamUTF8(File file) throws IOException {
		// Decodes the whole file as UTF-8 and re-encodes it into an in-memory stream. The file is
		// closed before the stream is returned.
		InputStreamReader reader = new InputStreamReader(new FileInputStream(file), "UTF8");
		try {
			return IOUtils.toInputStream(IOUtils.toString(reader), StandardCharsets.UTF_8);
		}
		finally {
			reader.close();
		}
	}

	public static boolean isImage(File file) {
		return isImage(file.getName());
	}

	public static boolean isImage(String filename) {
		if (!BravelixString.isSet(filename)) return false;
		// The check is a case-insensitive suffix test against these four extensions only.
		filename = filename.toLowerCase();
		return (filename.endsWith(".png")) || (filename.endsWith(".gif")) || (filename.endsWith(".jpg"))
			|| (filename.endsWith(".jpeg"));
	}

	public static boolean isVideo(String filename) {
		if (!BravelixString.isSet(filename)) return false;
		filename = filename.toLowerCase();
		// A case-insensitive suffix test like isImage, with its own list of video extensions.
		return (filename.endsWith(".mp4")) || (filename.endsWith(".webm")) || (filename.endsWith(".ogg"));
	}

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
		// Only the last extension is dropped: "archive.tar.gz" gives "archive.tar".
		int dotIndex = filename.lastIndexOf(".");
		return (dotIndex == -1) ? filename : filename.substring(0, dotIndex);
	}

	/**
	 * Get path that can be used to download the file.
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static String prepareDownloadPath(String path) throws IOException {
		// The URL scheme depends on the Confluence version. With temp dir "/t", the file
		// "/t/a/b.pdf" gives "/download/export/a/b.pdf". With home "/h", the file "/h/temp/x.zip"
		// gives "/download/temp/x.zip".
		if (Confluence.isConfluenceVersionAtLeast("7.19")) {
			String canonicalPath = new File(path).getCanonicalPath();
			// The temp path is matched as configured, not canonicalized. The substring keeps the
			// leading separator, so no "/" is added before it.
			int exportDirIndex = canonicalPath.indexOf(getConfluenceTempDirectoryPath());
			if (exportDirIndex != -1) {
				path = canonicalPath.substring(exportDirIndex + getConfluenceTempDirectoryPath().length());
			}
			// Backslashes from Windows paths become URL slashes. A path outside the temp dir is
			// used unchanged.
			return "/download/export" + path.replaceAll("\\\\", "/");
		}
		else {
			String homeDir = Confluence.getConfluenceHomeDirectory().getCanonicalPath();
			String canonicalPath = new File(path).getCanonicalPath();
			int homeDirIndex = canonicalPath.indexOf(homeDir);
			if (homeDirIndex != -1) {
				// The +1 skips the separator after the home path, which "/download/" already
				// supplies.
				path = canonicalPath.substring(homeDirIndex + homeDir.length() + 1);
			}
			return ("/download/" + path).replaceAll("\\\\", "/");
		}
	}

	public static String readBuffer(BufferedReader reader) throws IOException {
		StringBuffer readBuffer = new StringBuffer();
		String readLine = null;
		try {
			while ((readLine = reader.readLine()) != null) {
				// Every line, including the last, ends in "\n", so "\r\n" input comes back with
				// "\n". The reader is closed even on failure.
				readBuffer.append(readLine + "\n");
			}
		}
		catch (IOException ex) {
			throw ex;
		}
		finally {
			reader.close();
		}
		return readBuffer.toString();
	}

	/**
	 * Returns the bytes of the file.
	 * 
	 * @param aFile a file.
	 * @return the bytes of the file.
	 */
	public static byte[] readBytes(File aFile) throws IOException {
		if (aFile == null) throw new IOException("No file to read.");
		FileInputStream inputStream = new FileInputStream(aFile);
		try {
			return IOUtils.toByteArray(inputStream);
		}
		finally {
			inputStream.close();
		}
	}

	public static String readFile(File aFile) throws IOException {
		// A missing file gives "" rather than an exception.
		return aFile.exists() ? readBuffer(new BufferedReader(new FileReader(aFile))) : "";
	}

	public static String readFile(String aFilePath) throws IOException {
		return readFile(new File(aFilePath));
	}

	public static String readFileUTF8(File aFile) throws IOException {
		return aFile.exists()
			? readBuffer(new BufferedReader(new InputStreamReader(new FileInputStream(aFile), "UTF8")))
			: "";
	}

	/**
	 * Read file to string
	 * 
	 * @param aFilePath
	 * @return
	 * @throws IOException
	 */
	public static String readFileUTF8(String aFilePath) throws IOException {
		return readFileUTF8(new File(aFilePath));
	}

	/**
	 * Returns the contents of a UTF8 file as a list of lines.
	 * 
	 * @param aFile
	 */
	public static BravelixList<String> readFileUTF8Lines(File aFile) throws IOException {
		// A missing file gives an empty list. Lines carry no terminators.
		return aFile.exists() ? readInputStreamUTF8Lines(new FileInputStream(aFile)) : new BravelixList<>();
	}

	public static BravelixList<String> readInputStreamUTF8Lines(InputStream inputStream) throws IOException {
		String readLine = null;
		BravelixList<String> lines = new BravelixList<>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
		try {
			while ((readLine = reader.readLine()) != null) {
				lines.add(readLine);
			}
		}
		catch (IOException ex) {
			throw ex;
		}
		finally {
			reader.close();
		}
		return lines;
	}

	public static String readInputStream(InputStream inputStream) throws IOException {
		// Decodes with the platform default charset. The stream is closed by readBuffer.
		return readBuffer(new BufferedReader(new InputStreamReader(inputStream)));
	}

	public static String readInputStreamUTF8(InputStream inputStream) throws IOException {
		return readBuffer(new BufferedReader(new InputStreamReader(inputStream, "UTF8")));
	}

	public static Properties readProperties(File aFile) {
		FileInputStream inputStream = null;
		try {
			// A missing file yields an empty Properties. Other read errors are logged by the
			// stream overload.
			inputStream = new FileInputStream(aFile);
			return readProperties(inputStream);
		}
		catch (FileNotFoundException e) {
			// non-existent file, nothing complain-worthy.
		}
		finally {
			IOUtils.closeQuietly(inputStream);
		}
		return new Properties();
	}

	public static Properties readProperties(InputStream inputStream) {
		Properties properties = new Properties();

		try {
			// Reads the properties as UTF-8 instead of the ISO-8859-1 used by load(InputStream).
			// The stream is not closed here; the caller owns it.
			properties.load(new InputStreamReader(inputStream, "UTF8"));
		}
		catch (Exception ex) {
			BravelixLog.logError("Failed to read properties input stream.", ex);
		}
		return properties;
	}

	public static void removeFile(File aFile) {
		// don't remove the . and .. references.
		if (aFile.getName().equals(".") || aFile.getName().equals("..")) return;

		// Deletes depth first, because delete() fails on a non-empty directory. Failed deletes are
		// ignored.
		if (aFile.isDirectory()) {
			File[] files = aFile.listFiles();
			for (File file : files) {
				removeFile(file);
			}
		}
		aFile.delete();
	}

	public static String separator() {
		return System.getProperty("file.separator");
	}

	/**
	 * Writes a string to a file, replacing its contents.
	 * 
	 * @param data the string to write.
	 * @param outputFile the file that will receive the contents of the String.
	 */
	public static void write(String data, File outputFile) throws IOException {
		write(data, outputFile, false);
	}

	public static void write(String data, File outputFile, boolean append) throws IOException {
		// With append false the file is truncated. Text is encoded with the platform default
		// charset.
		FileWriter writer = new FileWriter(outputFile, append);
		try {
			writer.write(data);
			writer.flush();
		}
		finally {
			writer.close();
		}
	}

	/**
	 * Writes the string to a file as utf8
	 * 
	 * @param data
	 * @param outputFile
	 * @throws IOException
	 */
	public static void writeFileUTF8(String data, File outputFile) throws IOException {
		// Replaces any existing contents of the file.
		FileOutputStream outputStream = new FileOutputStream(outputFile);
		Writer writer = new OutputStreamWriter(outputStream, "UTF8");
		try {
			writer.write(data);
			writer.flush();
		}
		finally {
			writer.close();
		}
	}

	/**
	 * Writes a list of lines to a UTF8 file.
	 */
	public static void writeFileUTF8Lines(List<String> lines, File outputFile) throws IOException {
		FileOutputStream outputStream = new FileOutputStream(outputFile);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF8"));
		try {
			for (String line : lines) {
				writer.write(line);
				// newLine writes the platform line separator, so output differs between Windows
				// and Unix.
				writer.newLine();
			}
			writer.flush();
		}
		finally {
			writer.close();
		}
	}

	/**
	 * Writes a input stream to a file.
	 */
	public static void writeInputStream(InputStream inputStream, File outputFile) throws IOException {
		writeInputStream(inputStream, outputFile, false);
	}

	public static void writeInputStream(InputStream inputStream, File outputFile, boolean append) throws IOException {
		// This method always closes the input stream, even when writing fails. Callers must not
		// reuse it.
		if (inputStream == null) {
			throw new IOException("No input stream provided to write to file: " + outputFile.getPath());
		}
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(outputFile, append);
			byte bytes[] = new byte[1024];
			int size;

			// Copies in 1 KB chunks. read returns -1 only at end of stream.
			while ((size = inputStream.read(bytes)) != -1) {
				outputStream.write(bytes, 0, size);
			}
			outputStream.flush();
		}
		finally {
			inputStream.close();
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * Writes the contents of a URL to a file.
	 */
	public static void writeURL(String aURL, File outputFile) throws IOException {
		URL url = new URL(aURL);
		URLConnection connection = url.openConnection();
		// The connection's stream is closed by writeInputStream.
		writeInputStream(connection.getInputStream(), outputFile);
	}
}
