/*
 * Wraps one named field value with an optional blueprint type, and converts LIST values into lists
 * and lists into comma-separated text. The raw value is stored unchanged, so every conversion is
 * redone on each call.
 */
package com.bravelix.blueprintmaker.model;

import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class FieldValue {

	protected String name;

	protected BlueprintFieldType type;

	protected Object value;

	public FieldValue(String name, String type, Object value) {
		this(name, BlueprintFieldType.get(type), value);
	}

	public FieldValue(String name, BlueprintFieldType type, Object value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	/**
	 * Only LIST fields are converted. A value starting with "[" is parsed as a JSON array, a
	 * non-blank value becomes a one-item list, and a blank or null value becomes the empty list.
	 * For example, ["a","b"] gives a two-item list.
	 */
	public Object getConvertedValue() {
		if (isListType()) {
			String trimmedString = getValue() == null ? "" : getValue().toString().trim();
			if (trimmedString.startsWith("[")) {
				JSONParser parser = new JSONParser();
				JSONArray array = null;
				try {
					// The untrimmed original is parsed; leading whitespace is allowed by the JSON
					// parser, so the trim above only decides which branch is taken.
					array = (JSONArray) parser.parse(getValue().toString());
				} catch (ParseException e) {
					// Malformed JSON such as "[oops" is returned raw, not as a list, so
					// getStringValue then falls back to toString and yields "[oops".
					return getValue();
				}
				@SuppressWarnings("unchecked")
				BravelixList<String> l = new BravelixList<String>((Iterator<String>) array.iterator());
				return l;
			} else if(BravelixString.isSet(trimmedString)) {
				BravelixList<String> list = new BravelixList<String>(1);
				list.add(trimmedString);
				return list;
			} else {
				return BravelixList.EMPTY_LIST;
			}
		} else {
			return getValue();
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Gets a String representation of this field's value.
	 * 
	 * @return A String representation of this field's value
	 */
	public String getStringValue() {
		if (value == null)
			return "";
		else if (isListType() && getConvertedValue() instanceof BravelixList) {
			@SuppressWarnings("unchecked")
			BravelixList<String> l = (BravelixList<String>) getConvertedValue();
			return l.join(", ");
		} else {
			return value.toString();
		}
	}

	public BlueprintFieldType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public boolean isFileType() {
		return (getType() == BlueprintFieldType.FILE);
	}

	public boolean isListType() {
		return getType() == BlueprintFieldType.LIST;
	}
}
