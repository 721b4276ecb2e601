// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.spring.container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContainerManager {
	private static final Map<String, Object> components = new ConcurrentHashMap<>();

	public static Object getComponent(String name) {
		Object component = name == null ? null : components.get(name);
		if (component == null) {
			throw new ComponentNotFoundException("No component named " + name);
		}
		return component;
	}

	public static void registerComponent(String name, Object component) {
		if (component == null) {
			components.remove(name);
		} else {
			components.put(name, component);
		}
	}
}
