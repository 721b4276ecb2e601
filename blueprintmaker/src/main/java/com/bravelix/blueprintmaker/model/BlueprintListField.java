/*
 * Holds a list field's allowed values together with a multiselect flag, a filter group and an
 * addLabels flag. Values can be given as one comma-separated string, which is split and stored as
 * a list, and they are read back joined with ", ".
 */
package com.bravelix.blueprintmaker.model;

import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

public class BlueprintListField extends BlueprintField {
	protected BravelixList<String> values;
	protected boolean multiselect;
	protected String filterGroup;
	protected boolean addLabels;

	public String getFilterGroup() {
		return filterGroup;
	}

	public BravelixList<String> getValues() {
		return values;
	}

	public String getValuesAsCommaSeparatedString() {
		return getValues().join(", ");
	}

	public boolean isAddLabels() {
		return addLabels;
	}

	public boolean isMultiselect() {
		return multiselect;
	}

	public void setAddLabels(boolean addLabels) {
		this.addLabels = addLabels;
	}

	public void setFilterGroup(String filterGroup) {
		this.filterGroup = filterGroup;
	}

	public void setMultiselect(boolean multiselect) {
		this.multiselect = multiselect;
	}

	/**
	 * Both setters write the same list field, so the string form only parses its input and then
	 * defers to the list form.
	 */
	public void setValues(String valuesString) {
		setValues(BravelixString.splitCommaSeparated(valuesString));
	}

	public void setValues(BravelixList<String> values) {
		this.values = values;
	}

}
