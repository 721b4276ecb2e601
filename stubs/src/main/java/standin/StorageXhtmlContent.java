// Stand-in for Confluence: no part of the plug-in. Finds, reads, replaces and writes the macros
// of storage format (ac:structured-macro) with a small scanner; text outside the macros is kept.
package standin;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.definition.MacroBody;
import com.atlassian.confluence.content.render.xhtml.definition.PlainTextMacroBody;
import com.atlassian.confluence.content.render.xhtml.definition.RichTextMacroBody;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.MacroDefinitionReplacer;
import com.atlassian.confluence.xhtml.api.MacroDefinitionUpdater;
import com.atlassian.confluence.xhtml.api.XhtmlContent;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class StorageXhtmlContent implements XhtmlContent {

	private static final String MACRO = "ac:structured-macro";
	private static final String PARAMETER = "ac:parameter";
	private static final String PLAIN_TEXT_BODY = "ac:plain-text-body";
	private static final String RICH_TEXT_BODY = "ac:rich-text-body";

	private final StorageMacroParameterTypeParser typeParser = new StorageMacroParameterTypeParser();

	public StorageXhtmlContent() {
	}

	public String convertMacroDefinitionToStorage(MacroDefinition macro, ConversionContext context)
			throws XhtmlException {
		if (macro == null || macro.getName() == null || macro.getName().isEmpty()) {
			throw new XhtmlException("A macro definition without a name has no storage format");
		}
		StringBuilder out = new StringBuilder();
		out.append('<').append(MACRO).append(" ac:name=\"").append(escape(macro.getName())).append('"');
		if (macro.getStorageVersion() != null) {
			out.append(" ac:schema-version=\"").append(escape(macro.getStorageVersion())).append('"');
		}
		MacroId macroId = macro.getMacroId().getOrNull();
		if (macroId != null) {
			out.append(" ac:macro-id=\"").append(escape(macroId.getId())).append('"');
		}
		StringBuilder children = new StringBuilder();
		String defaultValue = macro.getDefaultParameterValue();
		if (defaultValue != null && !defaultValue.isEmpty()) {
			children.append('<').append(PARAMETER).append('>').append(escape(defaultValue))
					.append("</").append(PARAMETER).append('>');
		}
		for (Map.Entry<String, String> parameter : macro.getParameters().entrySet()) {
			if (parameter.getKey() == null || parameter.getValue() == null) {
				continue;
			}
			children.append('<').append(PARAMETER).append(" ac:name=\"").append(escape(parameter.getKey()))
					.append("\">").append(escape(parameter.getValue())).append("</").append(PARAMETER).append('>');
		}
		MacroBody body = macro.getBody();
		String bodyText = body == null || body.getBodyText() == null ? "" : body.getBodyText();
		if (body instanceof RichTextMacroBody) {
			children.append('<').append(RICH_TEXT_BODY).append('>').append(bodyText)
					.append("</").append(RICH_TEXT_BODY).append('>');
		} else if (body != null) {
			children.append('<').append(PLAIN_TEXT_BODY).append("><![CDATA[")
					.append(bodyText.replace("]]>", "]]]]><![CDATA[>")).append("]]></").append(PLAIN_TEXT_BODY)
					.append('>');
		}
		if (children.length() == 0) {
			return out.append("/>").toString();
		}
		return out.append('>').append(children).append("</").append(MACRO).append('>').toString();
	}

	/** The view renderer of the stand-in does not render macros: the storage comes back as it is. */
	public String convertStorageToView(String storageFragment, ConversionContext context) {
		return storageFragment;
	}

	/** Bodies in the stand-in are always kept in storage format. */
	public ContentEntityObject convertWikiBodyToStorage(ContentEntityObject content) {
		return content;
	}

	public String convertWikiToStorage(String wikiMarkup, ConversionContext context,
			List<RuntimeException> migrationExceptions) {
		// Confluence converts wiki markup to storage format here; this stub throws on every call
		// instead.
		throw new UnsupportedOperationException("XhtmlContent.convertWikiToStorage is not in the stand-in");
	}

	public String replaceMacroDefinitionsWithString(String storageFragment, ConversionContext context,
			MacroDefinitionReplacer replacer) throws XhtmlException {
		return replaceMacros(storageFragment, context, replacer);
	}

	public String updateMacroDefinitions(String storageFragment, ConversionContext context,
			MacroDefinitionUpdater updater) throws XhtmlException {
		return replaceMacros(storageFragment, context, macro -> {
			MacroDefinition updated = updater.update(macro);
			return updated == null ? "" : convertMacroDefinitionToStorage(updated, context);
		});
	}

	/**
	 * Hands each macro, outermost first, to the replacer and puts what it returns in its place; the
	 * macros inside the rich-text bodies of the returned text are handed on in turn.
	 */
	private String replaceMacros(String text, ConversionContext context, MacroDefinitionReplacer replacer)
			throws XhtmlException {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		int copied = 0;
		int i = 0;
		while (i < text.length()) {
			Token token = Token.read(text, i);
			if (token.isStart(MACRO)) {
				ParsedMacro macro = parseMacro(text, token, context);
				out.append(text, copied, token.start);
				String replacement = replacer.replace(macro.definition);
				out.append(replaceInBodies(replacement == null ? "" : replacement, context, replacer));
				copied = macro.end;
				i = macro.end;
			} else {
				i = token.end;
			}
		}
		return out.append(text, copied, text.length()).toString();
	}

	/** Keeps the macros of the text but hands the macros inside their rich-text bodies to the replacer. */
	private String replaceInBodies(String text, ConversionContext context, MacroDefinitionReplacer replacer)
			throws XhtmlException {
		StringBuilder out = new StringBuilder();
		int copied = 0;
		int i = 0;
		while (i < text.length()) {
			Token token = Token.read(text, i);
			if (token.isStart(MACRO)) {
				ParsedMacro macro = parseMacro(text, token, context);
				if (macro.bodyStart >= 0) {
					out.append(text, copied, macro.bodyStart);
					out.append(replaceMacros(text.substring(macro.bodyStart, macro.bodyEnd), context, replacer));
					copied = macro.bodyEnd;
				}
				i = macro.end;
			} else {
				i = token.end;
			}
		}
		return out.append(text, copied, text.length()).toString();
	}

	private ParsedMacro parseMacro(String text, Token startTag, ConversionContext context) throws XhtmlException {
		String name = startTag.attributes.get("ac:name");
		if (name == null || name.isEmpty()) {
			throw new XhtmlException("Macro without ac:name at offset " + startTag.start);
		}
		ParsedMacro macro = new ParsedMacro();
		MacroDefinition definition = new MacroDefinition();
		definition.setName(name);
		definition.setStorageVersion(startTag.attributes.get("ac:schema-version"));
		String macroId = startTag.attributes.get("ac:macro-id");
		if (macroId != null && !macroId.isEmpty()) {
			definition.setMacroId(new MacroId(macroId));
		}
		Map<String, String> parameters = new LinkedHashMap<>();
		int i = startTag.end;
		if (startTag.selfClosing) {
			macro.end = i;
		}
		while (macro.end < 0) {
			if (i >= text.length()) {
				throw new XhtmlException("Macro " + name + " at offset " + startTag.start + " is not closed");
			}
			Token token = Token.read(text, i);
			i = token.end;
			if (token.kind == Token.TEXT && text.substring(token.start, token.end).isBlank()
					|| token.kind == Token.OTHER) {
				continue;
			} else if (token.isEnd(MACRO)) {
				macro.end = token.end;
			} else if (token.isStart(PARAMETER)) {
				String parameterName = token.attributes.get("ac:name");
				StringBuilder value = new StringBuilder();
				i = readText(text, token, value, name);
				if (parameterName == null || parameterName.isEmpty()) {
					definition.setDefaultParameterValue(value.toString());
				} else {
					parameters.put(parameterName, value.toString());
				}
			} else if (token.isStart(PLAIN_TEXT_BODY)) {
				StringBuilder body = new StringBuilder();
				i = readText(text, token, body, name);
				definition.setBody(new PlainTextMacroBody(body.toString()));
			} else if (token.isStart(RICH_TEXT_BODY)) {
				if (token.selfClosing) {
					definition.setBody(new RichTextMacroBody(""));
					continue;
				}
				int depth = 1;
				while (depth > 0) {
					if (i >= text.length()) {
						throw new XhtmlException("The body of macro " + name + " at offset " + startTag.start
								+ " is not closed");
					}
					Token inner = Token.read(text, i);
					if (inner.isStart(RICH_TEXT_BODY) && !inner.selfClosing) {
						depth++;
					} else if (inner.isEnd(RICH_TEXT_BODY)) {
						depth--;
					}
					if (depth == 0) {
						macro.bodyStart = token.end;
						macro.bodyEnd = inner.start;
					}
					i = inner.end;
				}
				definition.setBody(new RichTextMacroBody(text.substring(macro.bodyStart, macro.bodyEnd)));
			} else {
				throw new XhtmlException("Unexpected " + text.substring(token.start, token.end) + " in macro "
						+ name + " at offset " + token.start);
			}
		}
		definition.setParameters(parameters);
		definition.setTypedParameters(typeParser.parseMacroParameters(name, parameters, context));
		macro.definition = definition;
		return macro;
	}

	/** Reads the text (entities decoded, CDATA as it stands) up to the end tag of the element; returns its end. */
	private static int readText(String text, Token startTag, StringBuilder value, String macroName)
			throws XhtmlException {
		if (startTag.selfClosing) {
			return startTag.end;
		}
		int i = startTag.end;
		while (i < text.length()) {
			Token token = Token.read(text, i);
			if (token.isEnd(startTag.name)) {
				return token.end;
			} else if (token.kind == Token.TEXT) {
				value.append(unescape(text.substring(token.start, token.end)));
			} else if (token.kind == Token.CDATA) {
				value.append(text, token.start + 9, token.end - 3);
			} else if (token.kind != Token.OTHER) {
				throw new XhtmlException("Markup " + text.substring(token.start, token.end) + " in " + startTag.name
						+ " of macro " + macroName + " is not read by the stand-in");
			}
			i = token.end;
		}
		throw new XhtmlException(startTag.name + " of macro " + macroName + " at offset " + startTag.start
				+ " is not closed");
	}

	private static String escape(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	private static String unescape(String text) {
		return text.indexOf('&') < 0 ? text : StringEscapeUtils.unescapeHtml(text.replace("&apos;", "'"));
	}

	private static final class ParsedMacro {
		MacroDefinition definition;
		int end = -1;
		int bodyStart = -1;
		int bodyEnd = -1;
	}

	/** One piece of the text: a run of text, a start or end tag, a CDATA section, or a comment and the like. */
	private static final class Token {

		static final int TEXT = 0;
		static final int START = 1;
		static final int END = 2;
		static final int CDATA = 3;
		static final int OTHER = 4;

		int kind;
		int start;
		int end;
		String name;
		boolean selfClosing;
		Map<String, String> attributes;

		boolean isStart(String tagName) {
			return kind == START && tagName.equals(name);
		}

		boolean isEnd(String tagName) {
			return kind == END && tagName.equals(name);
		}

		static Token read(String s, int i) throws XhtmlException {
			Token token = new Token();
			token.start = i;
			char next = i + 1 < s.length() ? s.charAt(i + 1) : ' ';
			if (s.charAt(i) != '<' || !(Character.isLetter(next) || next == '/' || next == '!' || next == '?')) {
				int j = s.indexOf('<', i + 1);
				token.kind = TEXT;
				token.end = j < 0 ? s.length() : j;
			} else if (s.startsWith("<!--", i)) {
				token.kind = OTHER;
				token.end = after(s, i + 4, "-->");
			} else if (s.startsWith("<![CDATA[", i)) {
				token.kind = CDATA;
				token.end = after(s, i + 9, "]]>");
			} else if (next == '!' || next == '?') {
				token.kind = OTHER;
				token.end = after(s, i + 2, ">");
			} else if (next == '/') {
				token.kind = END;
				int j = nameEnd(s, i + 2);
				token.name = s.substring(i + 2, j);
				j = skipSpace(s, j);
				if (j >= s.length() || s.charAt(j) != '>') {
					throw new XhtmlException("Malformed end tag at offset " + i);
				}
				token.end = j + 1;
			} else {
				token.kind = START;
				int j = nameEnd(s, i + 1);
				token.name = s.substring(i + 1, j);
				token.attributes = new LinkedHashMap<>();
				while (true) {
					j = skipSpace(s, j);
					if (j >= s.length()) {
						throw new XhtmlException("Tag " + token.name + " at offset " + i + " is not closed");
					} else if (s.startsWith("/>", j)) {
						token.selfClosing = true;
						token.end = j + 2;
						break;
					} else if (s.charAt(j) == '>') {
						token.end = j + 1;
						break;
					}
					int nameStart = j;
					while (j < s.length() && "=>/ \t\r\n".indexOf(s.charAt(j)) < 0) {
						j++;
					}
					if (j == nameStart) {
						throw new XhtmlException("Malformed tag " + token.name + " at offset " + i);
					}
					String attributeName = s.substring(nameStart, j);
					String value = attributeName;
					j = skipSpace(s, j);
					if (j < s.length() && s.charAt(j) == '=') {
						j = skipSpace(s, j + 1);
						if (j < s.length() && (s.charAt(j) == '"' || s.charAt(j) == '\'')) {
							int close = s.indexOf(s.charAt(j), j + 1);
							if (close < 0) {
								throw new XhtmlException("Unclosed attribute value in tag " + token.name
										+ " at offset " + i);
							}
							value = unescape(s.substring(j + 1, close));
							j = close + 1;
						} else {
							int valueStart = j;
							while (j < s.length() && "> \t\r\n".indexOf(s.charAt(j)) < 0) {
								j++;
							}
							value = unescape(s.substring(valueStart, j));
						}
					}
					token.attributes.put(attributeName, value);
				}
			}
			return token;
		}

		private static int after(String s, int from, String terminator) throws XhtmlException {
			int j = s.indexOf(terminator, from);
			if (j < 0) {
				throw new XhtmlException("Markup before offset " + from + " is not closed by " + terminator);
			}
			return j + terminator.length();
		}

		private static int nameEnd(String s, int i) {
			while (i < s.length()) {
				char c = s.charAt(i);
				if (!(Character.isLetterOrDigit(c) || c == ':' || c == '-' || c == '_' || c == '.')) {
					break;
				}
				i++;
			}
			return i;
		}

		private static int skipSpace(String s, int i) {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			return i;
		}
	}
}
