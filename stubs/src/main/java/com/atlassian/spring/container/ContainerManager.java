// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.spring.container;

import java.beans.Introspector;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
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

	/**
	 * The component of the type, for injection by type: the one registered under the type's
	 * name with a lower-case first letter if it is of the type, else the only component of the
	 * type (one object under several names counts once); null when there is none or more than one.
	 */
	public static <T> T getComponentOfType(Class<T> type) {
		Object named = components.get(Introspector.decapitalize(type.getSimpleName()));
		if (type.isInstance(named)) {
			return type.cast(named);
		}
		Map<Object, Boolean> found = new IdentityHashMap<>();
		for (Object component : components.values()) {
			if (type.isInstance(component)) {
				found.put(component, Boolean.TRUE);
			}
		}
		List<Object> matches = new ArrayList<>(found.keySet());
		return matches.size() == 1 ? type.cast(matches.get(0)) : null;
	}
}
