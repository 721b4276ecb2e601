// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.util;

import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.setup.BootstrapManager;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.spring.container.ContainerManager;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class GeneralUtil {

	/** The Confluence version whose API this stand-in plays. */
	static final String VERSION_NUMBER = "8.5.0";

	private static final Pattern URL_ENCODED = Pattern.compile("%[0-9A-Fa-f]{2}");

	public static String appendAmpersandOrQuestionMark(String url) {
		return url + (url.indexOf('?') == -1 ? "?" : "&");
	}

	/**
	 * A new, empty directory whose name starts with the prefix, in Confluence's temporary
	 * directory (the bootstrap manager's "struts.multipart.saveDir" path).
	 */
	public static File createTempDirectoryInConfluenceTemp(String prefix) throws IOException {
		BootstrapManager bootstrapManager = (BootstrapManager) ContainerManager.getComponent("bootstrapManager");
		File tempDirectory = new File(bootstrapManager.getFilePathProperty("struts.multipart.saveDir"));
		Files.createDirectories(tempDirectory.toPath());
		return Files.createTempDirectory(tempDirectory.toPath(), prefix).toFile();
	}

	/** Each string with its commas escaped by a backslash. */
	public static List<String> escapeCommas(List<String> strings) {
		List<String> escaped = new ArrayList<>(strings.size());
		for (String string : strings) {
			escaped.add(string == null ? null : string.replace(",", "\\,"));
		}
		return escaped;
	}

	/**
	 * These three build methods always throw in this stub, whereas Confluence reports its build
	 * date and number.
	 */
	public static Date getBuildDate() {
		throw new UnsupportedOperationException("GeneralUtil.getBuildDate is not in the stand-in");
	}

	public static String getBuildDateString() {
		throw new UnsupportedOperationException("GeneralUtil.getBuildDateString is not in the stand-in");
	}

	public static String getBuildNumber() {
		throw new UnsupportedOperationException("GeneralUtil.getBuildNumber is not in the stand-in");
	}

	public static Settings getGlobalSettings() {
		return ((SettingsManager) ContainerManager.getComponent("settingsManager")).getGlobalSettings();
	}

	/** The texts in the locale of the current user. */
	public static I18NBean getI18n() {
		LocaleManager localeManager = (LocaleManager) ContainerManager.getComponent("localeManager");
		I18NBeanFactory factory = (I18NBeanFactory) ContainerManager.getComponent("i18NBeanFactory");
		return factory.getI18NBean(localeManager.getLocale(AuthenticatedUserThreadLocal.get()));
	}

	public static String getVersionNumber() {
		return VERSION_NUMBER;
	}

	public static String htmlEncode(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': builder.append("&amp;"); break;
				case '<': builder.append("&lt;"); break;
				case '>': builder.append("&gt;"); break;
				case '"': builder.append("&quot;"); break;
				case '\'': builder.append("&#39;"); break;
				default: builder.append(c);
			}
		}
		return builder.toString();
	}

	/** Whether the text holds %-escapes, so that it looks URL encoded. */
	public static boolean shouldUrlDecode(String text) {
		return text != null && URL_ENCODED.matcher(text).find();
	}

	public static String unescapeEntities(String text) {
		return StringEscapeUtils.unescapeHtml(text);
	}

	public static String urlDecode(String text) {
		return text == null ? null : URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	public static String urlEncode(String text) {
		return text == null ? null : URLEncoder.encode(text, StandardCharsets.UTF_8);
	}
}
