// Stand-in for Confluence: no part of the plug-in. Confluence's content properties (string and
// text) and Bandana (values by space or global context), kept in memory.
package standin;

import com.atlassian.bandana.BandanaContext;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.core.ConfluencePropertySetManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.memory.MemoryPropertySet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class MemoryProperties implements ContentPropertyManager, ConfluencePropertySetManager, BandanaManager {

	private final Map<Long, PropertySet> contentProperties = new HashMap<>();
	private final Map<BandanaContext, Map<String, Object>> bandana = new HashMap<>();

	public static PropertySet newPropertySet() {
		MemoryPropertySet propertySet = new MemoryPropertySet();
		propertySet.init(new HashMap<>(), new HashMap<>());
		return propertySet;
	}

	/** The content's properties by key, for the console host. */
	public synchronized Map<String, String> getProperties(ContentEntityObject ceo) {
		Map<String, String> properties = new TreeMap<>();
		PropertySet propertySet = getPropertySet(ceo);
		for (Object key : propertySet.getKeys()) {
			properties.put((String) key, propertySet.getType((String) key) == PropertySet.TEXT
					? propertySet.getText((String) key) : propertySet.getString((String) key));
		}
		return properties;
	}

	/** The Bandana values of the context by key, for the console host. */
	public synchronized Map<String, Object> getValues(BandanaContext context) {
		return new TreeMap<>(bandana.getOrDefault(context, Map.of()));
	}

	@Override
	public synchronized PropertySet getPropertySet(ContentEntityObject ceo) {
		return contentProperties.computeIfAbsent(ceo.getLatestVersion().getId(), id -> newPropertySet());
	}

	@Override
	public synchronized String getStringProperty(ContentEntityObject ceo, String key) {
		PropertySet propertySet = getPropertySet(ceo);
		return propertySet.exists(key) && propertySet.getType(key) == PropertySet.STRING ? propertySet.getString(key) : null;
	}

	@Override
	public synchronized void setStringProperty(ContentEntityObject ceo, String key, String value) {
		removeProperty(ceo, key);
		// No length limit is checked for string values here, whereas Confluence keeps string
		// properties in a column of 255 characters and needs text properties for longer values.
		getPropertySet(ceo).setString(key, value);
	}

	@Override
	public synchronized String getTextProperty(ContentEntityObject ceo, String key) {
		PropertySet propertySet = getPropertySet(ceo);
		return propertySet.exists(key) && propertySet.getType(key) == PropertySet.TEXT ? propertySet.getText(key) : null;
	}

	@Override
	public synchronized void setTextProperty(ContentEntityObject ceo, String key, String value) {
		removeProperty(ceo, key);
		getPropertySet(ceo).setText(key, value);
	}

	@Override
	public synchronized void removeProperty(ContentEntityObject ceo, String key) {
		PropertySet propertySet = getPropertySet(ceo);
		if (propertySet.exists(key)) {
			propertySet.remove(key);
		}
	}

	@Override
	public synchronized Iterable<String> getKeys(BandanaContext context) {
		return new ArrayList<>(bandana.getOrDefault(context, Map.of()).keySet());
	}

	@Override
	public synchronized Object getValue(BandanaContext context, String key) {
		return bandana.getOrDefault(context, Map.of()).get(key);
	}

	@Override
	public synchronized Object getValue(BandanaContext context, String key, boolean lookUp) {
		Object value = getValue(context, key);
		return value == null && lookUp && !ConfluenceBandanaContext.GLOBAL_CONTEXT.equals(context)
				? getValue(ConfluenceBandanaContext.GLOBAL_CONTEXT, key) : value;
	}

	@Override
	public synchronized void setValue(BandanaContext context, String key, Object value) {
		bandana.computeIfAbsent(context, c -> new LinkedHashMap<>()).put(key, value);
	}

	@Override
	public synchronized void removeValue(BandanaContext context, String key) {
		bandana.getOrDefault(context, new HashMap<>()).remove(key);
	}
}
