// Stand-in for Confluence: no part of the plug-in. A macro as it stands in storage format.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.definition.MacroBody;
import com.atlassian.confluence.content.render.xhtml.storage.macro.MacroId;
import com.atlassian.fugue.Option;

import java.util.HashMap;
import java.util.Map;

public class MacroDefinition {

	private String name;
	private MacroBody body;
	private String defaultParameterValue;
	private Map<String, String> parameters = new HashMap<>();
	private Map<String, Object> typedParameters = new HashMap<>();
	private String storageVersion;
	private MacroId macroId;

	public static Builder builder() {
		return new Builder();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MacroBody getBody() {
		return body;
	}

	public void setBody(MacroBody body) {
		this.body = body;
	}

	/** The text of the body, empty when the macro has none. */
	public String getBodyText() {
		return body == null || body.getBodyText() == null ? "" : body.getBodyText();
	}

	public String getDefaultParameterValue() {
		return defaultParameterValue;
	}

	public void setDefaultParameterValue(String defaultParameterValue) {
		this.defaultParameterValue = defaultParameterValue;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters == null ? new HashMap<>() : parameters;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public Map<String, Object> getTypedParameters() {
		return typedParameters;
	}

	public void setTypedParameters(Map<String, Object> typedParameters) {
		this.typedParameters = typedParameters == null ? new HashMap<>() : typedParameters;
	}

	public <T> T getTypedParameter(String name, Class<T> type) {
		Object value = typedParameters.get(name);
		return type.isInstance(value) ? type.cast(value) : null;
	}

	public void setTypedParameter(String name, Object value) {
		if (value == null) {
			typedParameters.remove(name);
		} else {
			typedParameters.put(name, value);
		}
	}

	public String getStorageVersion() {
		return storageVersion;
	}

	public void setStorageVersion(String storageVersion) {
		this.storageVersion = storageVersion;
	}

	public Option<MacroId> getMacroId() {
		return Option.option(macroId);
	}

	public void setMacroId(MacroId macroId) {
		this.macroId = macroId;
	}

	public static class Builder {

		private final MacroDefinition definition = new MacroDefinition();

		public Builder withName(String name) {
			definition.setName(name);
			return this;
		}

		public Builder withStorageVersion(String storageVersion) {
			definition.setStorageVersion(storageVersion);
			return this;
		}

		public MacroDefinition build() {
			return definition;
		}
	}
}
