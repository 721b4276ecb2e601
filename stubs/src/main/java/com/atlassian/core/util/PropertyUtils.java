// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class PropertyUtils {

	public static Properties getPropertiesFromFile(File file) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		} catch (IOException ex) {
			throw new UncheckedIOException("Cannot read properties from " + file, ex);
		}
		return properties;
	}
}
