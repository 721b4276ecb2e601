// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.core;

import com.opensymphony.module.propertyset.PropertySet;

public interface ConfluencePropertySetManager {

	/** The content's properties (those of the content property manager) as a property set. */
	PropertySet getPropertySet(ContentEntityObject content);
}
