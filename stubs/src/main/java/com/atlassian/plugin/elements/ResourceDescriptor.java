// Stand-in for Confluence: no part of the plug-in. A resource declared in a plug-in module.
package com.atlassian.plugin.elements;

public class ResourceDescriptor {

	private final String name;
	private final String location;

	public ResourceDescriptor(String name, String location) {
		this.name = name;
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}
}
