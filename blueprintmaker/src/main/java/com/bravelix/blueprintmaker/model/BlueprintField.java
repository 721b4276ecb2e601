/*
 * Models one input field of a blueprint form, with its id, label, help text, placeholder,
 * validation rule, required flag and type. Fields are built through the static create methods.
 * These pick the list subclass when the type is the list type and copy list options only onto that
 * subclass. The setters can change any property afterwards.
 */
package com.bravelix.blueprintmaker.model;

import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

public class BlueprintField {
	protected String id;
	protected String name;
	protected String helpText;
	protected BlueprintFieldType type;
	protected String validation;
	protected String placeholder;
	protected boolean required;

	/**
	 * Only a type string resolving to LIST yields a BlueprintListField. For every other type, the
	 * values, multiselect, addLabels and filterGroup arguments are ignored. The type passes
	 * through setType(String), so an unset type becomes DEFAULT.
	 */
	public static BlueprintField create(String id, String name, String type,
			String helpText, String placeholder, String validation,
			boolean required, BravelixList<String> values, boolean multiselect,
			boolean addLabels, String filterGroup) {
		BlueprintFieldType fieldType = BlueprintFieldType.get(type);
		boolean isListType = (fieldType == BlueprintFieldType.LIST);
		BlueprintField field = isListType ? new BlueprintListField()
				: new BlueprintField();
		field.setId(id);
		field.setName(name);
		field.setType(type);
		field.setHelpText(helpText);
		field.setPlaceholder(placeholder);
		field.setValidation(validation);
		field.setRequired(required);
		if (isListType) {
			BlueprintListField listField = (BlueprintListField) field;
			listField.setValues(values);
			listField.setMultiselect(multiselect);
			listField.setAddLabels(addLabels);
			listField.setFilterGroup(filterGroup);
		}
		return field;
	}

	/**
	 * The id is the camel-cased name. The field gets an empty value list, no multiselect, no
	 * labels and an empty filter group, even when the type is "list".
	 */
	public static BlueprintField create(String name, String type,
			String helpText, String placeholder, String validation,
			boolean required) {
		return create(generateId(name), name, type, helpText, placeholder,
				validation, required, BravelixList.EMPTY_LIST, false, false, "");
	}

	protected static String generateId(String name) {
		return BravelixString.camelCase(name);
	}

	public String getHelpText() {
		return helpText;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public BlueprintFieldType getType() {
		return type;
	}

	public String getValidation() {
		return validation;
	}

	public boolean isRequired() {
		return required;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setType(BlueprintFieldType type) {
		this.type = type;
	}

	/**
	 * Lookup ignores case, so "Date" gives DATE. An unset string (isSet false) gives DEFAULT,
	 * while a set but unknown name such as "combo" leaves the type null.
	 */
	public void setType(String type) {
		this.type = BlueprintFieldType.get(type);
		if (!BravelixString.isSet(type)) {
			this.type = BlueprintFieldType.DEFAULT;
		}
	}

	public void setValidation(String validation) {
		this.validation = validation;
	}
}
