// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

public class ClassLoaderUtils {

	/** The resource from the context class loader, else from the class's own loader; null if absent. */
	public static InputStream getResourceAsStream(String resourceName, Class callingClass) {
		String name = stripSlash(resourceName);
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		InputStream stream = context == null ? null : context.getResourceAsStream(name);
		if (stream == null && callingClass.getClassLoader() != null) {
			stream = callingClass.getClassLoader().getResourceAsStream(name);
		}
		return stream;
	}

	public static Enumeration<URL> getResources(String resourceName, Class callingClass) throws IOException {
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		ClassLoader loader = context != null ? context : callingClass.getClassLoader();
		return loader.getResources(stripSlash(resourceName));
	}

	private static String stripSlash(String name) {
		return name.startsWith("/") ? name.substring(1) : name;
	}
}
