package com.bravelix.core.util;

import com.atlassian.confluence.util.GeneralUtil;
import com.bravelix.core.confluence.Confluence;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.WordUtils;

public class BravelixString {

	// Tests
	
	public static boolean equal(String string1, String string2) {
        // null equals only null.
        return string1 == null ? string2 == null : string1.equals(string2);
    }

    public static boolean isSet(String aString) {
		// A whitespace-only string counts as unset.
		return aString != null && !"".equals(aString.trim());
	}

	public static String truncate(final String string, final int length) {
		return truncate(string, length, true);
	}

	public static String truncate(final String string, final int length, final boolean addElipsis) {
		// The ellipsis is added after cutting, so truncate("abcdef", 3) gives "abc..." (length +
		// 3). Unset strings are returned unchanged.
		return isSet(string) && string.length() > length ? string.substring(0, length) + (addElipsis ? "..." : "")
				: string;
	}

	public static String trimToNull(String string) {
		return isSet(string) ? string.trim() : null;
	}

	/**
	 * Protect a string from null and whitespace by converting it to an empty string
	 */
	public static String trimToString(String string) {
		return isSet(string) ? string.trim() : "";
	}

	/**
	 * Returns true if the object is a String that matches one of the patterns
	 * of interest. A pattern ending in * matches by prefix; any other pattern
	 * must match exactly.
	 * @param aString The object to match.
	 * @param patterns A list of pattern strings.
	 * @return true if the object is a String that matches one of the patterns.
	 */
	public static boolean matchesAnyPattern(Object aString, List<String> patterns) {
		if(! (aString instanceof String)) {
			return false;
		}

		for(String pattern : patterns) {
			// Only a trailing * is a wildcard: "img*" matches "img/a.png", and "*" alone matches
			// every string.
			if(pattern.endsWith("*")) {
				pattern = pattern.substring(0, pattern.length() - 1);
				if(((String) aString).startsWith( pattern ) ) {
					return true;
				}
			} else {
				if(aString.equals(pattern)) {
					return true;
				}
			}
		}

		return false;
	}

	// Whitespace

	public static String cleanWhitespace(String aString) {
		// Collapses whitespace runs to one space, then backslash-escapes quotes: say "hi" becomes
		// say \"hi\". A null argument throws.
		aString = aString.trim().replaceAll("\\s+", " ");

		final StringBuffer result = new StringBuffer(aString.length());
		final CharacterIterator it = new StringCharacterIterator(aString);

		for(char c = it.first(); c != CharacterIterator.DONE; c = it.next()) {
			if(c == '"' | c == '\'') {
				result.append('\\');
			}
			result.append(c);
		}
		return result.toString();
	}

	public static String removeWhiteSpace(String aString) {
		return aString == null ? "" : aString.replaceAll("\\s", "");
	}
	/**
	 * Remove one level of tags (&lt;p&gt;...&lt;/p&gt;)
	 */
	public static String removeOuterParagraph(String aString) {
		// Strips only when the whole string is one paragraph. "<p>a</p>" gives "a", while
		// "<p>a</p><p>b</p>" stays unchanged because the inside would contain "<p>". (?s) lets the
		// content span lines.
		return aString.trim().replaceAll("(?s)^<[pP]>((?:(?!<[pP]>).)*)</[pP]>$", "$1");
	}

	/**
	 * Remove any tags from a string
	 */
	public static String removeTags(String aString) {
		// A tag must start with a letter or slash, so "a < b" survives.
		return aString.replaceAll("<[A-Za-z/][^>]*>", "");
	}

	/**
	 * Return a string in safe-id-for-html format, that means lowercase with hyphens instead of whitespace.
	 */
	public static String classify(String string) {
		// "myHTML_id" becomes "my HTML id" and then "my-html-id".
		return string == null ? string : humanize(string).replaceAll("\\s+", "-").toLowerCase();
	}

	/**
	 * Return a string in camelCase format, keeping the case of the first character.
	 */
	public static String camelCase(String aString) {
		if(!isSet(aString)) {
			return "";
		}
		final String firstChar = aString.substring(0, 1);
		// "hello world" titleizes to "Hello World", becomes "HelloWorld", and keeps the first
		// char: "helloWorld".
		final String camelized = removeWhiteSpace(titleize(aString));
		return firstChar + camelized.substring(1);
	}

	/**
	 * Return a string capitalized in TitleStyle, that means all words capitalized.
	 */
	public static String titleize(String string) {
		final char delimiters[] = new char[]{' ', '-'};
		// capitalizeFully lowercases the rest of each word: "myHTML" gives "My Html".
		return string == null ? string : WordUtils.capitalizeFully(decamelize(string), delimiters);
	}

	public static String decamelize(String string) {
		if (string == null) {
			return string;
		}

		// split camel case into words
		final Pattern pattern = Pattern.compile("([^A-Z])([A-Z])");
		final Matcher matcher = pattern.matcher(string);
		final StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(buffer, "$1 $2");
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}

	/**
	 * Split a camel-cased, hyphenated or underscored string into space-separated words.
	 */
	public static String humanize(String string) {
		return string == null ? string : decamelize(string).replaceAll("-", " ").replaceAll("_", " ");
	}

	/**
	 * Capitalize the first letter of a string and give it back
	 * @param string	A string
	 * @return			A string with the first letter capitalized
	 */
	public static String capitalizeFirstLetter(String string) {
		return string == null ? string : WordUtils.capitalize(string);
	}

	public static String tokenize(String string) {
		// "Max-Width 2x" gives "max_width_2x". Characters outside a-z, 0-9 and _ are dropped.
		return string == null ? string : humanize(string).toLowerCase().replaceAll("\\s+", "_").replaceAll("[^a-z0-9_]", "");
	}

	public static List<String> sortSplit(String string, String separator) {
		List<String> items = split(string, separator);
		Collections.sort(items, String.CASE_INSENSITIVE_ORDER);
		return items;
	}

	public static String unescape(String aString) {
		return GeneralUtil.unescapeEntities(aString);
	}

	public static String decodeSpecialCharacters(String aString) {
		// decode ampersand only
		return aString.replaceAll("&amp;", "&");
	}

	public static String decodeURL(String aString) {
		// Decodes only when GeneralUtil judges the string to be URL-encoded.
		return GeneralUtil.shouldUrlDecode(aString) ? GeneralUtil.urlDecode(aString) : aString;
	}

	public static BravelixList<String> splitCommaSeparated(String string) {
		return split(string, "\\s*,\\s*");
	}

	public static BravelixList<String> splitCommaOrSpaceSeparated(String string) {
		return split(string, "[\\s,]+");
	}

	public static BravelixList<String> split(String string) {
		return split(string, "\\s+");
	}

	public static BravelixList<String> split(String string, String separator) {
		BravelixList<String> list = new BravelixList<String>();
		if(!isSet(string)) {
			return list;
		}
		// The separator is a regex. Empty pieces are dropped, and each piece is trimmed and
		// HTML-unescaped: "a, ,b" gives [a, b].
		for (String element : string.trim().split(separator)) {
			if(isSet(element)) {
				list.add(unescape(element.trim()));
			}
		}
		return list;
	}

	/**
	 * Split a string on the first occurrence of 'separator'
	 * @param string The incoming string
	 * @param separator A string separator
	 * @return A BravelixList with at most two elements the string split on the
	 * first occurrence of the separator.
	 */
	public static BravelixList<String> splitOnFirst(final String string, final String separator) {
		final BravelixList<String> list = new BravelixList<String>();
		if(! isSet(string)) {
			return list;
		}
		// Here the separator is literal text, not a regex.
		final int spot = string.indexOf(separator);
		if (spot == -1) {
			list.add(unescape(string.trim()));
		} else {
			list.add(unescape(string.substring(0, spot).trim()));
			list.add(unescape(string.substring(spot + separator.length()).trim()));
		}
		return list;
	}

	public static BravelixProperties getProperties(final String propertiesString) {
		final BravelixProperties properties = new BravelixProperties();
		final List<String> lines = split(propertiesString, "\n");
		for(String line : lines) {
			// Lines without "=" are ignored. The value is everything after the first "=": "a=b=c"
			// gives key "a", value "b=c".
			final int spot = line.indexOf("=");
			if (spot != -1) {
				properties.put(line.substring(0, spot), line.substring(spot + 1));
			}
		}
		return properties;
	}

	public static String formatProperties(final Properties aProperties) {
	    final StringBuilder builder = new StringBuilder();
	    final Set<Object> keys = aProperties.keySet();
        // Key order follows the Properties hash table, not insertion.
        for (Object key : keys) {
            builder.append(key);
            builder.append("=");
            builder.append(aProperties.get(key));
            builder.append("\n");
        }
        return builder.toString();
    }

    public static String join(String a, String b) {
		BravelixList<String> list = new BravelixList<String>();
		list.add(a);
		list.add(b);
		return list.join();
	}

	public static String lineSeparator() {
		return System.getProperty("line.separator");
	}

	public static String chunk(String aString, int n) {
		StringBuilder builder = new StringBuilder();
		// n must be positive. "abcdefg" with 3 gives "abc\ndef\ng".
		while(aString.length() > n) {
			builder.append(aString.substring(0, n));
			builder.append("\n");
			aString = aString.substring(n);
		}
		builder.append(aString);
		return builder.toString();
	}

	public static byte[] toBytes(final String string) {
		// Treats the string as Base64 and returns the decoded bytes; fromBytes is the inverse.
		return Base64.decodeBase64(string.getBytes());
	}

	public static String fromBytes(final byte[] bytes) {
		return new String(Base64.encodeBase64(bytes));
	}

	public static InputStream inputStream(final String string) {
		return new ByteArrayInputStream(string.getBytes(Charset.forName("UTF-8")));
	}

	public static String ensureStartsWith(String aString, String prefix) {
		return aString.startsWith(prefix) ? aString : prefix + aString;
	}

	public static String ensureOuterParagraph(final String aString, final boolean wantsParagraph) {
		// Removes from the first <p> to the last </p> on a line, then wraps in one paragraph if
		// asked.
		final String trimmed = aString.trim().replaceAll("<[pP]>(.*)</[pP]>", "$1");
		return wantsParagraph ? "<p>" + trimmed + "</p>" : trimmed;
	}

	public static String i18nSafe(String key) {
		// Strips markup from the translated text.
		return removeTags(Confluence.getText(key));
	}
}
