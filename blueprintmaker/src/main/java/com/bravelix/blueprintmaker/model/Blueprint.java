/*
 * Defines a named, described blueprint tied to a space key, with its fields in order.
 */
package com.bravelix.blueprintmaker.model;

import com.bravelix.core.util.BravelixOrderedMap;

public interface Blueprint
{
	public BravelixOrderedMap<String, BlueprintField> getAllBlueprintFields();

	public String getDescription();

	public String getName();

	public String getSpaceKey();
}
