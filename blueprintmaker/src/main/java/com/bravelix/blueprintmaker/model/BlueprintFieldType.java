/*
 * Enumerates the blueprint field types, each paired with a lowercase name used to look it up from
 * form or configuration strings.
 */
package com.bravelix.blueprintmaker.model;

import com.bravelix.core.util.BravelixString;

import java.util.HashMap;
import java.util.Map;

public enum BlueprintFieldType {
	DEFAULT("default"), SHORT("short"), MEDIUM("medium"), LONG("long"), TEXT(
			"text"), EMAIL("email"), DATE("date"), INTEGER("integer"), DECIMAL(
			"decimal"), FILE("file"), URL_PARAM("url_param"), USER("user"), GROUP(
			"group"), SPACE("space"), PAGE("page"), LIST("list");

	private static Map<String, BlueprintFieldType> types;

	/**
	 * The name-to-constant map is built on the first call. Synchronizing means concurrent first
	 * callers neither build it twice nor read it half-filled.
	 */
	protected static synchronized Map<String, BlueprintFieldType> getTypes() {
		if (types == null) {
			types = new HashMap<String, BlueprintFieldType>();
			for (BlueprintFieldType fieldType : values()) {
				types.put(fieldType.getName(), fieldType);
			}
		}
		return types;
	}

	/**
	 * The name is lowercased before lookup, so "LONG" finds LONG. Unset or unknown names return
	 * null.
	 */
	public static BlueprintFieldType get(String name) {
		return BravelixString.isSet(name) ? getTypes().get(name.toLowerCase()) : null;
	}

	BlueprintFieldType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	private String name;
}
