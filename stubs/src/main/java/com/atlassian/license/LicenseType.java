// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.license;

public class LicenseType {
	private final String name;

	public LicenseType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
