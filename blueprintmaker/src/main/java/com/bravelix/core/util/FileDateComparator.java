/*
 * Orders files by last-modified time, oldest first; nulls and non-File objects count as time 0, so
 * they sort first.
 */
package com.bravelix.core.util;

import java.io.File;
import java.util.Comparator;

public class FileDateComparator implements Comparator {

	@Override
	public int compare(Object file1, Object file2) {

		Long lastModified1 = new Long(file1 != null && file1 instanceof File ? ((File) file1).lastModified() : 0);
		Long lastModified2 = new Long(file2 != null && file2 instanceof File ? ((File) file2).lastModified() : 0);

		return lastModified1.compareTo(lastModified2);
	}
}
