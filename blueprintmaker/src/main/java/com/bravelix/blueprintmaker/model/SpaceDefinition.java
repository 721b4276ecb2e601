/*
 * Holds one space definition as four strings (name, key, description and category) that the
 * constructor sets once and only getters read; no field is checked, so any of them may be null.
 */
package com.bravelix.blueprintmaker.model;

/**
 * A space definition read from space-definitions.json.
 */
public class SpaceDefinition {
    protected String name;
    protected String key;
    protected String description;
    protected String category;

    public SpaceDefinition(String name, String key, String description, String category) {
        this.name = name;
        this.key = key;
        this.description = description;
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
