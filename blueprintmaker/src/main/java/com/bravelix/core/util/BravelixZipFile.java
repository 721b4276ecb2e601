/*
 * Wraps one zip archive and the directory its contents are unpacked into. The entry list is read
 * once through a stream unzipper and cached, and extractAll then unpacks each listed entry by name
 * through a separate file unzipper. Both unzippers are created on first use and reused for the
 * object's lifetime. Supplying an explicit target directory clears and recreates it before
 * anything is extracted.
 */
package com.bravelix.core.util;

import com.atlassian.confluence.util.zip.FileUnzipper;
import com.atlassian.confluence.util.zip.StreamUnzipper;
import com.atlassian.confluence.util.zip.Unzipper;
import com.atlassian.core.util.FileUtils;
import com.bravelix.core.log.BravelixLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

public class BravelixZipFile {

	public static void createZipFile(File sourceDirectory, File zipFile) throws Exception {
		FileUtils.createZipFile(sourceDirectory, zipFile);
    }

	protected File zipFile;
	protected File targetDirectory;
	protected List<ZipEntry> entries;
	protected List<ZipEntry> rootEntries;
	StreamUnzipper streamer;
	Unzipper unzipper;

    /**
     * Without an explicit target, files go into the archive's parent directory, which is not
     * cleared.
     */
    public BravelixZipFile(File zipFile) throws IOException {
    	this.zipFile = zipFile;
    	this.targetDirectory = zipFile.getParentFile();
    }

    public BravelixZipFile(File zipFile, File targetDirectory) throws IOException {
    	this.zipFile = zipFile;
    	setTargetDirectory( targetDirectory );
    }

    // Operations

    public void extractAll() throws IOException {
    	BravelixLog.log("Extracting all files for theme plug-in " + getZipFile().getName());
    	// Because entries come from getEntries, filtered paths are skipped, and a failed read
    	// yields an empty list, so nothing is extracted and no exception is raised.
    	for(ZipEntry entry : getEntries()) {
    		getUnzipper().unzipFileInArchive(entry.getName());
    	}
    }

    // Queries

    public long getCheckSum() throws IOException {
    	return BravelixFile.getCheckSum( getZipFile() );
    }

    /**
     * Get the entries in this zip file, except for entries in svn and __MACOSX directories.
     */
    public List<ZipEntry> getEntries() {
    	// A successful read is cached; on failure entries is reset to null so the next call tries
    	// again.
    	if( entries == null ) {
    		try {
        		entries = new ArrayList<ZipEntry>();
    			for(ZipEntry entry : getStreamUnzipper().entries()) {
    				// The test is a substring match anywhere in the name, so a file such as
    				// "notes.svn.txt" is skipped too.
    				if( ! (entry.getName().contains(".svn") || entry.getName().contains("__MACOSX") ) ) {
    					entries.add( entry );
    				}
    			}
    		} catch (Exception e) {
    			BravelixLog.logError("Failed to read entries in zip file: " + getZipFile().getName(), e);
    			entries = null;
    			return new ArrayList<ZipEntry>();
    		}
    	}
    	return entries;
    }

    public String getFileName() {
    	return getZipFile().getName();
    }

    protected StreamUnzipper getStreamUnzipper() throws FileNotFoundException {
    	if( streamer == null ) {
        	streamer = new StreamUnzipper(new BufferedInputStream(new FileInputStream(getZipFile())), getTargetDirectory());
    	}
		return streamer;
    }

    public File getTargetDirectory() {
    	return targetDirectory;
    }

    protected Unzipper getUnzipper() {
    	if( unzipper == null ) {
    		unzipper = new FileUnzipper( getZipFile(), getTargetDirectory() );
    	}
   		return unzipper;
    }

    public File getZipFile() {
    	return zipFile;
    }

    protected void setTargetDirectory(File targetDirectory) throws IOException {
    	this.targetDirectory = targetDirectory;
    	// Everything already inside the target directory is deleted before the path is recreated.
    	FileUtils.recursiveDelete(this.targetDirectory);
        BravelixFile.ensurePathExists(this.targetDirectory);
    }
}
