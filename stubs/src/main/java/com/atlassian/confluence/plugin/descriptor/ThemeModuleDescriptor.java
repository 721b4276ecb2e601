// Stand-in for Confluence: no part of the plug-in. The theme module of a plug-in.
package com.atlassian.confluence.plugin.descriptor;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.elements.ResourceDescriptor;

import java.util.ArrayList;
import java.util.List;

public class ThemeModuleDescriptor {

	private final Plugin plugin;
	private final String completeKey;
	private final List<ResourceDescriptor> resourceDescriptors;

	public ThemeModuleDescriptor(Plugin plugin, String completeKey, List<ResourceDescriptor> resourceDescriptors) {
		this.plugin = plugin;
		this.completeKey = completeKey;
		this.resourceDescriptors = new ArrayList<>(resourceDescriptors);
	}

	/** The plug-in key and the module key, joined by ":". */
	public String getCompleteKey() {
		// Stored as given; Confluence joins both keys itself.
		return completeKey;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	public List<ResourceDescriptor> getResourceDescriptors() {
		return resourceDescriptors;
	}
}
