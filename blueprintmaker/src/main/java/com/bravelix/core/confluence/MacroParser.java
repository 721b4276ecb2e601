/*
 * Static helpers that read, compare, build and rewrite Confluence macro definitions found in a
 * page's XHTML storage format. Most page-level operations pass the storage string through the
 * XHTML content service's replaceMacroDefinitionsWithString with an anonymous replacer. That
 * replacer sees each parsed macro, collects or swaps the matching ones, and returns the storage
 * text that forms the new body. Methods that take only an AbstractPage read its body through
 * Confluence.getBodyAsString; the insert, remove and replaceMacro methods then save the result
 * through Confluence.savePage. Matching mostly goes through equals, and parameter reads and writes
 * branch on useTypedParameters, so on newer Confluence versions a string map and a typed map are
 * kept side by side.
 */
package com.bravelix.core.confluence;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.definition.PlainTextMacroBody;
import com.atlassian.confluence.content.render.xhtml.definition.RichTextMacroBody;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.confluence.xhtml.api.MacroDefinitionReplacer;
import com.atlassian.confluence.xhtml.api.MacroDefinitionUpdater;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixMap;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixString;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MacroParser {

	/**
	 * Boolean parameters are written as these two strings; parameterFromBoolean produces them and
	 * hasBooleanParameter compares against them exactly.
	 */
	public static final String TRUE_PARAM_VALUE = "true";
	public static final String FALSE_PARAM_VALUE = "false";

	// *** UTILITY METHODS ***//

	public static boolean booleanFromParameter(String aString) {
		// The comparison ignores case, so "TRUE" or "True" give true; null, "yes" or "1" all give
		// false.
		return MacroParser.TRUE_PARAM_VALUE.equalsIgnoreCase(aString);
	}


	// *** CLONE ***//

	public static MacroDefinition clone(MacroDefinition macro) {
		// The clone starts with storage version "2", then copy overwrites name, body, default
		// value and parameters, and on typed versions the storage version too.
		MacroDefinition clone = createMacroDefinition(macro.getName());
		copy(macro, clone);
		return clone;
	}

	/**
	 * Uses the full equals below, so a macro matches either by name plus "id" parameter or by body
	 * and all parameters; a null list or null macro gives false.
	 */
	public static boolean contains(List<MacroDefinition> macroList,
			MacroDefinition aMacro) {
		if (macroList == null || aMacro == null) {
			return false;
		}
		for (MacroDefinition macro : macroList) {
			if (equals(macro, aMacro)) {
				return true;
			}
		}
		return false;
	}

	public static boolean containsMacro(AbstractPage abstractPage, String name) {
		try {
			// An XhtmlException is logged and reported as false, so callers see the same result
			// for an absent macro and an unparseable page.
			return !extractMacros(abstractPage, name).isEmpty();
		} catch (XhtmlException ex) {
			BravelixLog.logError(
					"Unable to parse XHTML storage format for page: " + abstractPage, ex);
		}
		return false;
	}

	/**
	 * Unlike contains, only the name and the parameter keys listed in parameters are compared,
	 * through BravelixMap.equalsKeySubset; body text and other keys play no part.
	 */
	public static boolean containsUsingParameterMatch(
			List<MacroDefinition> macroList, MacroDefinition aMacro,
			List<String> parameters) {
		if (macroList == null || aMacro == null) {
			return false;
		}
		for (MacroDefinition macro : macroList) {
			if (equalsNameAndParameters(macro, aMacro, parameters)) {
				return true;
			}
		}
		return false;
	}

	public static void copy(MacroDefinition sourceMacro,
			MacroDefinition targetMacro) {
		targetMacro.setName(sourceMacro.getName());
		// Keeps the body kind: a rich-text source gives a rich-text body, and any other body type
		// is rewrapped as plain text.
		if (sourceMacro.getBody() instanceof RichTextMacroBody) {
			setBody(targetMacro, sourceMacro.getBodyText());
		} else {
			setBodyPlainText(targetMacro, sourceMacro.getBodyText());
		}
		targetMacro.setDefaultParameterValue(sourceMacro
				.getDefaultParameterValue());
		// The string parameters go into a new HashMap, so later puts or removes on the target's
		// map leave the source's map untouched.
		targetMacro
				.setParameters(new HashMap<String, String>(sourceMacro.getParameters()));
		// Storage version and typed parameters are carried across only when useTypedParameters
		// reports a new enough Confluence; otherwise they are left as the target had them.
		if (useTypedParameters()) {
			targetMacro.setStorageVersion(sourceMacro.getStorageVersion());
			targetMacro.setTypedParameters(sourceMacro.getTypedParameters());
		}
	}

	/**
	 * Every definition built here gets storage version "2".
	 */
	public static MacroDefinition createMacroDefinition(String name) {
		return MacroDefinition.builder().withName(name).withStorageVersion("2").build();
	}

	// *** COMPARISON ***//

	/**
	 * test to see if two macro definitions are equal by content and parameters
	 */
	public static boolean equals(MacroDefinition macro1,
			MacroDefinition macro2) {
		// Covers the same instance and the case where both are null.
		if (macro1 == macro2) {
			return true;
		}

		// Check for null
		if (macro1 == null && macro2 != null) {
			return false;
		}
		if (macro1 != null && macro2 == null) {
			return false;
		}

		// Check the IDs if they exist
		if (macro1.getName().equals(macro2.getName())
				&& hasParameter(macro1, "id")
				&& getStringParameter(macro1, "id").equals(
						getStringParameter(macro2, "id"))) {
			// This id shortcut runs before any body check. Two macros with the same name and the
			// same "id" parameter value are equal even if their bodies and other parameters
			// differ. Example: two "panel" macros with id "a1" but different text compare equal.
			// The id presence is tested on macro1 only; if macro2 lacks it the string comparison
			// fails and the full checks below run.
			return true;
		}

		// The body text must match
		if (!macro1.getBodyText().equals(macro2.getBodyText())) {
			// Body text must match exactly, including case and whitespace.
			return false;
		}

		// Finally do the parameter checks
		if (!BravelixString.equal(macro1.getDefaultParameterValue(),
				macro2.getDefaultParameterValue())) {
			// From here the default value, name, string parameter map and, on typed versions, the
			// typed map must all agree.
			return false;
		}
		if (!BravelixString.equal(macro1.getName(), macro2.getName())) {
			return false;
		}
		if (!BravelixMap.equals(macro1.getParameters(),
				macro2.getParameters())) {
			return false;
		}
		if (useTypedParameters()
				&& !BravelixMap.equals(macro1.getTypedParameters(),
						macro2.getTypedParameters())) {
			return false;
		}
		return true;
	}

	public static boolean equalsNameAndParameters(MacroDefinition macro1,
			MacroDefinition macro2, List<String> parameters) {
		// Both null counts as equal; exactly one null does not.
		if (macro1 == null && macro2 == null) {
			return true;
		}
		if (macro1 == null || macro2 == null) {
			return false;
		}
		// Names are compared case-sensitively here, while extractMacrosFromStorageFormat compares
		// names ignoring case.
		return macro1.getName().equals(macro2.getName())
				&& BravelixMap.equalsKeySubset(macro1.getParameters(),
						macro2.getParameters(), parameters);
	}

	// *** EXTRACT MACROS FROM PAGE CONTENT ***/

	public static List<MacroDefinition> extractMacros(
			AbstractPage abstractPage) throws XhtmlException {
		// Each shorter overload passes null for the missing filters, and a null filter matches
		// everything.
		return extractMacros(abstractPage, null);
	}

	public static List<MacroDefinition> extractMacros(
			AbstractPage abstractPage, String macroName) throws XhtmlException {
		return extractMacros(abstractPage, macroName, null);
	}

	public static List<MacroDefinition> extractMacros(
			AbstractPage abstractPage, String macroName, String paramName)
			throws XhtmlException {
		return extractMacros(abstractPage, macroName, paramName, null);
	}

	public static List<MacroDefinition> extractMacros(
			AbstractPage abstractPage, String macroName, String paramName,
			String paramValue) throws XhtmlException {
		List<MacroDefinition> macros = new ArrayList<MacroDefinition>();
		// A null page gives an empty list rather than an exception.
		if (abstractPage == null) {
			return macros;
		}
		return extractMacrosFromStorageFormat(abstractPage,
				Confluence.getBodyAsString(abstractPage), macroName, paramName,
				paramValue);
	}

	public static List<MacroDefinition> extractMacrosFromStorageFormat(
			AbstractPage abstractPage, String storageFormat)
			throws XhtmlException {
		return extractMacrosFromStorageFormat(abstractPage, storageFormat, null);
	}

	public static List<MacroDefinition> extractMacrosFromStorageFormat(
			AbstractPage abstractPage, String storageFormat, String macroName)
			throws XhtmlException {
		return extractMacrosFromStorageFormat(abstractPage, storageFormat,
				macroName, null);
	}

	public static List<MacroDefinition> extractMacrosFromStorageFormat(
			AbstractPage abstractPage, String storageFormat, String macroName,
			String paramName) throws XhtmlException {
		return extractMacrosFromStorageFormat(abstractPage, storageFormat,
				macroName, paramName, null);
	}

	public static List<MacroDefinition> extractMacrosFromStorageFormat(
			AbstractPage contextPage, String storageFormat, String macroName,
			String paramName, String paramValue) throws XhtmlException {
		// Final so the anonymous replacer can append to it; entries appear in the order the parser
		// hands macros to the replacer.
		final List<MacroDefinition> macros = new ArrayList<MacroDefinition>();
		// When BravelixString.isSet rejects the storage string, an empty list is returned before
		// any conversion context is built or parsing happens.
		if (!BravelixString.isSet(storageFormat)) {
			return macros;
		}
		ConversionContext context = Confluence
				.getConversionContext(contextPage);
		// The replacer is used only to visit macros: it writes each one back unchanged, and the
		// rewritten string returned here is discarded, so only the collected list matters.
		Confluence.getXhtmlContent().replaceMacroDefinitionsWithString(
				storageFormat, context, new MacroDefinitionReplacer() {
					public String replace(MacroDefinition macro)
							throws XhtmlException {
						// An unset macroName accepts every name, and names match ignoring case.
						// The parameter filter passes when paramName is null. Example: macroName
						// "Info", paramName "title", paramValue null collects every "info" or
						// "INFO" macro that has a "title" key, whatever its value.
						if ((!BravelixString.isSet(macroName)
								|| macro.getName().equalsIgnoreCase(
										macroName))
								&& hasParameter(macro, paramName,
										paramValue)) {
							macros.add(macro);
						}
						return Confluence.getXhtmlContent()
								.convertMacroDefinitionToStorage(macro, context);
					}
				});
		return macros;
	}

	/**
	 * Matches on the parser-assigned macro id (see macroId), not on an "id" parameter.
	 */
	public static MacroDefinition findMacroById(AbstractPage abstractPage,
			String macroId) throws XhtmlException {
		return findMacroByIdFromStorageFormat(abstractPage,
				Confluence.getBodyAsString(abstractPage), macroId);
	}

	public static MacroDefinition findMacroByIdFromStorageFormat(
			AbstractPage contextPage, String storageFormat, final String macroId)
			throws XhtmlException {
		final BravelixList<MacroDefinition> macros = new BravelixList<MacroDefinition>();
		ConversionContext context = Confluence
				.getConversionContext(contextPage);
		Confluence.getXhtmlContent().replaceMacroDefinitionsWithString(
				storageFormat, context, new MacroDefinitionReplacer() {
					public String replace(MacroDefinition macro)
							throws XhtmlException {
						// hasId is false for an unset macroId, so nothing is collected and the
						// first element of an empty list is returned.
						if (hasId(macro, macroId)) {
							macros.add(macro);
						}
						return Confluence.getXhtmlContent()
								.convertMacroDefinitionToStorage(macro, context);
					}
				});
		return macros.first();
	}

	// *** FIRST MACRO FROM PAGE CONTENT ***/

	public static MacroDefinition firstMacro(AbstractPage abstractPage)
			throws XhtmlException {
		return firstMacro(abstractPage, null);
	}

	public static MacroDefinition firstMacro(AbstractPage abstractPage,
			String macroName) throws XhtmlException {
		return firstMacro(abstractPage, macroName, null);
	}

	public static MacroDefinition firstMacro(AbstractPage abstractPage,
			String macroName, String paramName) throws XhtmlException {
		return firstMacro(abstractPage, macroName, paramName, null);
	}

	public static MacroDefinition firstMacro(AbstractPage abstractPage,
			String macroName, String paramName, String paramValue)
			throws XhtmlException {
		List<MacroDefinition> macros = extractMacros(abstractPage, macroName,
				paramName, paramValue);
		// Gives the first match in parse order, or null when nothing matches.
		return macros.isEmpty() ? null : macros.get(0);
	}

	public static MacroDefinition firstMacroFromStorageFormat(
			AbstractPage abstractPage, String storageFormat, String macroName)
			throws XhtmlException {
		return firstMacroFromStorageFormat(abstractPage, storageFormat,
				macroName, null);
	}

	public static MacroDefinition firstMacroFromStorageFormat(
			AbstractPage abstractPage, String storageFormat, String macroName,
			String paramName) throws XhtmlException {
		return firstMacroFromStorageFormat(abstractPage, storageFormat,
				macroName, paramName, null);
	}

	public static MacroDefinition firstMacroFromStorageFormat(
			AbstractPage abstractPage, String storageFormat, String macroName,
			String paramName, String paramValue) throws XhtmlException {
		List<MacroDefinition> macros = extractMacrosFromStorageFormat(abstractPage,
				storageFormat, macroName, paramName, paramValue);
		return macros.isEmpty() ? null : macros.get(0);
	}

	// *** GET PARAMETERS ***/

	public static boolean getBooleanParameter(MacroDefinition macro,
			String key) {
		// A missing parameter yields false through booleanFromParameter.
		return booleanFromParameter(getStringParameter(macro, key));
	}

	public static String getDefaultStringParameter(MacroDefinition macro) {
		return macro.getDefaultParameterValue();
	}

	public static int getIntegerParameter(MacroDefinition macro, String key) {
		// How a missing or non-numeric value comes out is decided by BravelixNumber.parseInteger.
		return BravelixNumber.parseInteger(getStringParameter(macro, key));
	}

	/**
	 * returns the parameters of a macro, or an empty map if the macro is null
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getParameters(MacroDefinition macro) {
		// A null macro yields a new empty map instead of failing.
		return macro == null ? new HashMap() : macro.getParameters();
	}

	public static String getStringParameter(MacroDefinition macro, String key) {
		if (useTypedParameters()) {
			// On typed versions a set string value wins; otherwise the typed value is read as a
			// String. Example: if the string map holds "title" as an empty string and the typed
			// map holds "Notes", the result is "Notes". Older versions read only the string map
			// and give null for an absent key.
			return BravelixString.isSet(macro.getParameter(key)) ? macro
					.getParameter(key) : macro.getTypedParameter(key, String.class);
		} else {
			return macro.getParameters().get(key);
		}
	}

	// *** TEST METHODS ***//

	public static boolean hasBooleanParameter(MacroDefinition macro,
			String paramName, boolean aBoolean) {
		// The match is case-sensitive, so a stored "TRUE" fails hasBooleanParameter(m, key, true)
		// even though getBooleanParameter reads it as true.
		return hasParameter(macro, paramName, parameterFromBoolean(aBoolean));
	}

	public static boolean hasId(MacroDefinition macro, String macroId) {
		// An unset id never matches. The comparison ignores case, and a macro without a parser id
		// gives null, which equalsIgnoreCase treats as no match.
		return BravelixString.isSet(macroId)
				&& macroId.equalsIgnoreCase(macroId(macro));
	}

	public static boolean hasMacro(AbstractPage abstractPage) {
		return hasMacro(abstractPage, null);
	}

	public static boolean hasMacro(AbstractPage abstractPage, String macroName) {
		return hasMacro(abstractPage, macroName, null);
	}

	public static boolean hasMacro(AbstractPage abstractPage, String macroName,
			String paramName) {
		return hasMacro(abstractPage, macroName, paramName, null);
	}

	public static boolean hasMacro(AbstractPage abstractPage, String macroName,
			String paramName, String paramValue) {
		try {
			// Parse failures are swallowed without logging and read as "no macro", unlike
			// containsMacro and lastMacro, which log.
			return firstMacro(abstractPage, macroName, paramName, paramValue) != null;
		} catch (XhtmlException e) {
			return false;
		}
	}

	public static boolean hasMacroInStorageFormat(AbstractPage abstractPage,
			String storageFormat, String macroName) {
		return hasMacroInStorageFormat(abstractPage, storageFormat, macroName,
				null);
	}

	public static boolean hasMacroInStorageFormat(AbstractPage abstractPage,
			String storageFormat, String macroName, String paramName) {
		return hasMacroInStorageFormat(abstractPage, storageFormat, macroName,
				paramName, null);
	}

	public static boolean hasMacroInStorageFormat(AbstractPage abstractPage,
			String storageFormat, String macroName, String paramName,
			String paramValue) {
		try {
			return firstMacroFromStorageFormat(abstractPage, storageFormat,
					macroName, paramName, paramValue) != null;
		} catch (XhtmlException e) {
			return false;
		}
	}

	public static boolean hasParameter(MacroDefinition macro, String key) {
		if (useTypedParameters()) {
			// On typed versions a key present in either map counts.
			return macro.getParameters().containsKey(key)
					|| macro.getTypedParameters().containsKey(key);
		} else {
			return macro.getParameters().containsKey(key);
		}
	}

	public static boolean hasParameter(MacroDefinition macro, String key,
			String value) {
		// No param to check. Return true since no param to check
		if (key == null) {
			return true;
		}
		// has parameter
		if (!hasParameter(macro, key)) {
			return false;
		}
		// parameter's value matches
		return value == null
				|| value.equals(macro.getParameters().get(key))
				|| (useTypedParameters() && value.equals(macro
						.getTypedParameters().get(key)));
	}

	// *** INSERT MACRO ***//

	public static void insertMacro(AbstractPage abstractPage,
			MacroDefinition newMacro, MacroDefinition oldMacro, boolean before)
			throws Exception {
		// The rewritten body is saved with null and false where replaceMacro passes versionComment
		// and notifyWatchers.
		String newBodyAsString = insertMacroIntoStorageFormat(abstractPage,
				Confluence.getBodyAsString(abstractPage), newMacro, oldMacro,
				before);
		Confluence.savePage(abstractPage, newBodyAsString, null, false);
	}

	public static String insertMacroIntoStorageFormat(
			final AbstractPage abstractPage, String storageFormat,
			MacroDefinition newMacro, MacroDefinition oldMacro, boolean before)
			throws Exception {
		ConversionContext context = Confluence
				.getConversionContext(abstractPage);
		// Both macros are serialized once, before parsing. Each page macro equal to oldMacro is
		// replaced by the pair, with the new macro first when before is true. Duplicates of
		// oldMacro therefore each get a copy of the new macro.
		String newMacroAsString = macroAsStorageFormat(abstractPage, newMacro);
		final String oldMacroAsString = macroAsStorageFormat(abstractPage,
				oldMacro);
		final String replacementString = before ? newMacroAsString
				+ oldMacroAsString : oldMacroAsString + newMacroAsString;
		return Confluence.getXhtmlContent()
				.replaceMacroDefinitionsWithString(storageFormat, context,
						new MacroDefinitionReplacer() {
							public String replace(MacroDefinition macro)
									throws XhtmlException {
								// Non-matching macros are serialized again with
								// macroAsStorageFormat rather than left as raw text.
								return MacroParser.equals(macro, oldMacro) ? replacementString
										: macroAsStorageFormat(abstractPage,
												macro);
							}
						});
	}

	// *** JIGGLE MACROS ***//

	public static String jiggleMacrosInStorageFormat(AbstractPage abstractPage)
			throws Exception {
		return jiggleMacrosInStorageFormat(abstractPage,
				Confluence.getBodyAsString(abstractPage));
	}

	/**
	 * Runs a page body through the macro parser, re-serializing every macro.
	 */
	public static String jiggleMacrosInStorageFormat(
			final AbstractPage abstractPage, String storageFormat)
			throws Exception {
		ConversionContext context = Confluence
				.getConversionContext(abstractPage);
		return Confluence.getXhtmlContent()
				.replaceMacroDefinitionsWithString(storageFormat, context,
						new MacroDefinitionReplacer() {
							public String replace(MacroDefinition macro)
									throws XhtmlException {
								// No macro is altered, so the output differs from the input only
								// in how the serializer writes each macro.
								return macroAsStorageFormat(abstractPage, macro);
							}
						});
	}

	// *** LAST MACRO FROM PAGE CONTENT ***/

	public static MacroDefinition lastMacro(AbstractPage abstractPage) {
		return lastMacro(abstractPage, null);
	}

	public static MacroDefinition lastMacro(AbstractPage abstractPage,
			String macroName) {
		return lastMacro(abstractPage, macroName, null);
	}

	public static MacroDefinition lastMacro(AbstractPage abstractPage,
			String macroName, String paramName) {
		return lastMacro(abstractPage, macroName, paramName, null);
	}

	public static MacroDefinition lastMacro(AbstractPage abstractPage,
			String macroName, String paramName, String paramValue) {
		try {
			List<MacroDefinition> macros = extractMacros(abstractPage,
					macroName, paramName, paramValue);
			// Gives the last match in parse order. A parse failure is logged and yields null, so
			// this overload family declares no checked exception.
			return macros.isEmpty() ? null : macros.get(macros.size() - 1);
		} catch (XhtmlException ex) {
			BravelixLog.logError(
					"Unable to parse XHTML storage format for page: " + abstractPage, ex);
		}
		return null;
	}

	// *** MACRO TO STRING ***//

	public static String macroAsStorageFormat(AbstractPage abstractPage,
			MacroDefinition macro) throws XhtmlException {
		return Confluence.macroAsStorage(abstractPage, macro);
	}

	public static String macrosAsStorageFormat(AbstractPage abstractPage,
			List<MacroDefinition> macros) throws XhtmlException {
		StringBuilder builder = new StringBuilder();
		// Serialized strings are joined in list order with no separator; an empty list gives "".
		for (MacroDefinition macro : macros) {
			builder.append(macroAsStorageFormat(abstractPage, macro));
		}
		return builder.toString();
	}

	// *** MACRO PARAMETER METHODS ***//

	public static String macroId(MacroDefinition macro) {
		// Reads the id assigned during parsing; when none is present the result is null.
		MacroId macroId = macro.getMacroId().getOrNull();
		return macroId == null ? null : macroId.getId();
	}

	public static String parameterFromBoolean(boolean aBoolean) {
		return aBoolean ? MacroParser.TRUE_PARAM_VALUE
				: MacroParser.FALSE_PARAM_VALUE;
	}

	public static String parameterFromBoolean(boolean aBoolean,
			boolean nullIfFalse) {
		if (aBoolean) {
			return MacroParser.TRUE_PARAM_VALUE;
		}
		// With nullIfFalse set, false becomes null; setParameter then removes the key instead of
		// storing "false".
		return nullIfFalse ? null : MacroParser.FALSE_PARAM_VALUE;
	}

	// *** REMOVE MACRO ***//

	public static void removeMacro(AbstractPage abstractPage,
			MacroDefinition removeMacro) throws Exception {
		String newBodyAsString = removeMacroFromStorageFormat(abstractPage,
				Confluence.getBodyAsString(abstractPage), removeMacro);
		// Saved with no version comment and false for the flag that replaceMacro uses for
		// notifyWatchers.
		Confluence.savePage(abstractPage, newBodyAsString, null, false);
	}

	public static String removeMacroFromStorageFormat(
			final AbstractPage abstractPage, String storageFormat,
			final MacroDefinition removeMacro) throws Exception {
		ConversionContext context = Confluence
				.getConversionContext(abstractPage);
		return Confluence.getXhtmlContent()
				.replaceMacroDefinitionsWithString(storageFormat, context,
						new MacroDefinitionReplacer() {
							public String replace(MacroDefinition macro)
									throws XhtmlException {
								// Each macro equal to removeMacro becomes an empty string, so all
								// matches are removed, including ones matched only through the id
								// shortcut in equals.
								return MacroParser.equals(macro, removeMacro) ? ""
										: macroAsStorageFormat(abstractPage,
												macro);
							}
						});
	}

	public static void removeParameter(MacroDefinition macro, String key,
			AbstractPage contextPage) throws Exception {
		// A null value removes the key from the string map and, on typed versions, sets its typed
		// entry to null.
		setParameter(macro, key, null, contextPage);
	}

	// *** REPLACE MACROS ***//

	public static void replaceMacro(AbstractPage abstractPage, String macroId,
			final MacroDefinition newMacro, String versionComment,
			boolean notifyWatchers) throws Exception {
		// updateMacroDefinitions edits the parsed definitions in place instead of building
		// strings. The macro whose parser id matches, ignoring case, has name, body, default value
		// and parameters overwritten from newMacro; every other macro is returned unchanged.
		String bodyAsString = Confluence.getXhtmlContent()
				.updateMacroDefinitions(Confluence.getBodyAsString(abstractPage),
						Confluence.getConversionContext(abstractPage),
						new MacroDefinitionUpdater() {
							public MacroDefinition update(MacroDefinition macro) {
								if (hasId(macro, macroId)) {
									copy(newMacro, macro);
								}
								return macro;
							}
						});
		Confluence.savePage(abstractPage, bodyAsString, versionComment,
				notifyWatchers);
	}

	public static void replaceMacro(AbstractPage abstractPage,
			final MacroDefinition oldMacro, final MacroDefinition newMacro,
			String versionComment, boolean notifyWatchers) throws Exception {
		String bodyAsString = Confluence.getXhtmlContent()
				.updateMacroDefinitions(Confluence.getBodyAsString(abstractPage),
						Confluence.getConversionContext(abstractPage),
						new MacroDefinitionUpdater() {
							public MacroDefinition update(MacroDefinition macro) {
								// Matching uses equals, so the id shortcut applies and every macro
								// equal to oldMacro is overwritten.
								if (MacroParser.equals(macro, oldMacro)) {
									copy(newMacro, macro);
								}
								return macro;
							}
						});
		Confluence.savePage(abstractPage, bodyAsString, versionComment,
				notifyWatchers);
	}

	public static void replaceMacro(AbstractPage abstractPage,
			MacroDefinition oldMacro, String replacementString,
			String versionComment, boolean notifyWatchers) throws Exception {
		// The replacement string is inserted verbatim in place of each macro equal to oldMacro,
		// with no serialization step.
		String newBodyAsString = replaceMacroInStorageFormat(abstractPage,
				Confluence.getBodyAsString(abstractPage), oldMacro,
				replacementString);
		Confluence.savePage(abstractPage, newBodyAsString, versionComment,
				notifyWatchers);
	}

	/**
	 * This does not save the page. Just returns the body with the replaced text
	 */
	public static String replaceMacroBodyOnPage(AbstractPage abstractPage,
			final MacroDefinition oldMacro, String replacementString)
			throws Exception {
		ConversionContext context = Confluence
				.getConversionContext(abstractPage);
		// The clone keeps name and parameters, but the new body is always rich text, even when the
		// old macro had a plain-text body. The page body is re-read here, so edits made to a
		// storage string elsewhere are not seen.
		MacroDefinition newMacro = MacroParser.clone(oldMacro);
		MacroParser.setBody(newMacro, replacementString);
		final String replacementStorage = macroAsStorageFormat(abstractPage,
				newMacro);
		return Confluence.getXhtmlContent()
				.replaceMacroDefinitionsWithString(
						Confluence.getBodyAsString(abstractPage), context,
						new MacroDefinitionReplacer() {
							public String replace(MacroDefinition macro)
									throws XhtmlException {
								return MacroParser.equals(macro, oldMacro) ? replacementStorage
										: macroAsStorageFormat(abstractPage,
												macro);
							}
						});
	}

	/**
	 * Given an old macro definition and a new macro definition, replace the old
	 * with the new using storage format
	 */
	public static String replaceMacroInStorageFormat(
			AbstractPage abstractPage, MacroDefinition oldMacro,
			MacroDefinition newMacro) throws Exception {
		return replaceMacroInStorageFormat(abstractPage,
				Confluence.getBodyAsString(abstractPage), oldMacro, newMacro);
	}

	/**
	 * Given an old macro definition and a new macro definition, replace the old
	 * with the new using storage format
	 */
	public static String replaceMacroInStorageFormat(
			AbstractPage abstractPage, String storageFormat,
			MacroDefinition oldMacro, MacroDefinition newMacro) throws Exception {
		// newMacro is serialized once and then inserted verbatim for every match.
		return replaceMacroInStorageFormat(abstractPage, storageFormat,
				oldMacro, Confluence.macroAsStorage(abstractPage, newMacro));
	}

	/**
	 * Given a macro definition and a storage format string, replace the macro
	 * with the storage format string
	 */
	public static String replaceMacroInStorageFormat(
			final AbstractPage abstractPage, String storageFormat,
			final MacroDefinition oldMacro, final String replacementString)
			throws Exception {
		ConversionContext context = Confluence
				.getConversionContext(abstractPage);
		return Confluence.getXhtmlContent()
				.replaceMacroDefinitionsWithString(storageFormat, context,
						new MacroDefinitionReplacer() {
							public String replace(MacroDefinition macro)
									throws XhtmlException {
								return MacroParser.equals(macro, oldMacro) ? replacementString
										: macroAsStorageFormat(abstractPage,
												macro);
							}
						});
	}

	/**
	 * Rename a macro within a page
	 */
	public static String renameMacroInStorageFormat(
			final AbstractPage abstractPage, String storageFormat,
			final String oldMacroKey, final String newMacroKey)
			throws Exception {
		ConversionContext context = Confluence
				.getConversionContext(abstractPage);
		return Confluence.getXhtmlContent()
				.replaceMacroDefinitionsWithString(storageFormat, context,
						new MacroDefinitionReplacer() {
							public String replace(MacroDefinition macro)
									throws XhtmlException {
								// Names must match exactly, case-sensitively. The parsed
								// definition is renamed before it is serialized, and other macros
								// are written back unchanged.
								if (macro.getName().equals(oldMacroKey)) {
									setName(macro, newMacroKey);
								}
								return macroAsStorageFormat(abstractPage, macro);
							}
						});
	}

	// *** SET METHODS ***/

	public static void setBody(MacroDefinition macro, String storageFormat) {
		// The string is wrapped as rich-text storage content; use setBodyPlainText for plain text.
		macro.setBody(new RichTextMacroBody(storageFormat));
	}

	public static void setBodyPlainText(MacroDefinition macro, String plainText) {
		macro.setBody(new PlainTextMacroBody(plainText));
	}

	public static void setBooleanParameter(MacroDefinition macro, String key,
			boolean aBoolean, AbstractPage contextPage) throws Exception {
		setParameter(macro, key, parameterFromBoolean(aBoolean), contextPage);
	}

	public static void setDefaultStringParameter(MacroDefinition macro,
			String stringValue) {
		macro.setDefaultParameterValue(stringValue);
	}

	public static void setName(MacroDefinition macro, String name) {
		macro.setName(name);
	}

	public static void setParameter(MacroDefinition macro, String key,
			String value, AbstractPage contextPage) throws Exception {
		// An unset value removes the key instead of storing an empty string. The map returned by
		// getParameters is changed directly.
		if (BravelixString.isSet(value)) {
			macro.getParameters().put(key, value);
		} else {
			macro.getParameters().remove(key);
		}

		// Set the typed parameter if the Confluence version is 5.3 or greater
		if (useTypedParameters()) {
			// The type parser's parseMacroParameter signature depends on the version: from 5.7 it
			// takes an extra Map argument, passed as null here. getDeclaredMethod finds only
			// methods declared on the parser's runtime class, and a signature not found raises
			// NoSuchMethodException, which propagates to the caller.
			if (Confluence.isConfluenceVersionAtLeast("5.7")) {
				Method parseMethod = Confluence.getMacroParameterTypeParser()
						.getClass().getDeclaredMethod("parseMacroParameter",
								String.class, String.class, String.class,
								Map.class, ConversionContext.class);
				if (parseMethod != null) {
					// An unset value skips the parser and stores a null typed entry, matching the
					// removal from the string map above.
					Object typed = !BravelixString.isSet(value) ? null : parseMethod.invoke(
							Confluence.getMacroParameterTypeParser(),
							macro.getName(), key, value, null,
							Confluence.getConversionContext(contextPage));
					macro.setTypedParameter(key, typed);
				}
			} else {
				Method parseMethod = Confluence.getMacroParameterTypeParser()
						.getClass().getDeclaredMethod("parseMacroParameter",
								String.class, String.class, String.class,
								ConversionContext.class);
				if (parseMethod != null) {
					// Same step as the 5.7 branch, but through the four-argument signature without
					// the Map.
					Object typed = !BravelixString.isSet(value) ? null : parseMethod.invoke(
							Confluence.getMacroParameterTypeParser(),
							macro.getName(), key, value,
							Confluence.getConversionContext(contextPage));
					macro.setTypedParameter(key, typed);
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static void setParameters(MacroDefinition macro, Map parameters,
			AbstractPage contextPage) throws Exception {
		// BravelixMap.removeBlanks is applied to the caller's map itself, and that same map object
		// is then passed to setParameters.
		BravelixMap.removeBlanks(parameters);
		macro.setParameters(parameters);

		// Set the typed parameter if the Confluence version is 5.3 or greater
		if (useTypedParameters()) {
			// The whole typed map is rebuilt from the cleaned parameters and replaces whatever
			// typed entries the macro had.
			Map<String, Object> typed = Confluence
					.getMacroParameterTypeParser().parseMacroParameters(
							macro.getName(), parameters,
							Confluence.getConversionContext(contextPage));
			macro.setTypedParameters(typed);
		}
	}

	// **** UTILITY METHODS ***/

	public static boolean useTypedParameters() {
		// Every typed-parameter branch in this class depends on this check, and it asks
		// Confluence.isConfluenceVersionAtLeast again on each call.
		return Confluence.isConfluenceVersionAtLeast("5.3");
	}
}
