/*
 * Keeps the space definitions, keyed by space key, in a static cache loaded from a JSON file that
 * BravelixFile resolves by name. The file holds an object whose "spaceDefinitions" array lists
 * entries with name, key, description and spaceTemplate. The cache loads on first access, and
 * reset clears it so the next access reads the file again. An upload is parsed first as a check
 * and only then moved over the stored file.
 */
package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class SpaceDefinitionSettings {

    public final static String SPACE_DEFINITIONS_FILENAME = "space-definitions.json";
    protected final static String SPACE_DEFINITIONS_KEY = "spaceDefinitions";
    protected final static String NAME_KEY = "name";
    protected final static String SPACE_KEY_KEY = "key";
    protected static final String SPACE_TEMPLATE_KEY = "spaceTemplate";
    protected static final String DESCRIPTION_KEY = "description";

    /**
     * Null means not loaded yet. Once loaded, the map stays until reset sets it back to null.
     */
    protected static Map<String, SpaceDefinition> spaceDefinitions;

    /**
     * Returns null for a null space and for a space whose key has no definition.
     */
    public static SpaceDefinition getSpaceDefinition(Space aSpace) {
        return aSpace == null ? null : getSpaceDefinitions().get(aSpace.getKey());
    }

    /**
     * On any read or parse failure an empty map is cached, so callers never get null. A failure is
     * logged only when the file exists, so a missing file counts as "no definitions" without
     * noise. The empty map stays until reset.
     */
    public static synchronized Map<String, SpaceDefinition> getSpaceDefinitions() {
        if (spaceDefinitions == null) {
            try {
                spaceDefinitions = readSpaceDefinitionsFromFile(getSpaceDefinitionsFile());
            }
            catch (Exception ex) {
                if (getSpaceDefinitionsFile().exists()) {
                    BravelixLog.logDebug("Failed to read " + SPACE_DEFINITIONS_FILENAME, ex);
                }
                spaceDefinitions = new HashMap<String, SpaceDefinition>();
            }
        }
        return spaceDefinitions;
    }

    public static File getSpaceDefinitionsFile() {
        return BravelixFile.getBravelixFile(SPACE_DEFINITIONS_FILENAME);
    }

    protected static Map<String, SpaceDefinition> readSpaceDefinitionsFromFile(File aFile) throws Exception {
        String fileContents = BravelixFile.readFile(aFile);
        return unpackSpaceDefinitions(fileContents);
    }

    public static void reset() {
        spaceDefinitions = null;
    }

    /**
     * getString throws when an entry lacks any of the four keys, so one bad entry fails the whole
     * file. Entries with the same key overwrite one another in order. Example: two entries with
     * key DOC leave only the second.
     */
    protected static Map<String, SpaceDefinition> unpackSpaceDefinitions(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        JSONArray spaceDefinitionsJSON = jsonObject.getJSONArray(SPACE_DEFINITIONS_KEY);
        Map<String, SpaceDefinition> definitions = new HashMap<String, SpaceDefinition>();
        for (JSONObject spaceDefinitionJSON : spaceDefinitionsJSON.objects()) {
            String name = spaceDefinitionJSON.getString(NAME_KEY);
            String key = spaceDefinitionJSON.getString(SPACE_KEY_KEY);
            String description = spaceDefinitionJSON.getString(DESCRIPTION_KEY);
            String category = spaceDefinitionJSON.getString(SPACE_TEMPLATE_KEY);
            definitions.put(key, new SpaceDefinition(name, key, description, category));
        }
        return definitions;
    }

    /**
     * Parsing first makes a malformed upload throw before the stored file is replaced. The parsed
     * result is discarded. reset comes after the move so the next read loads the new file.
     */
    public static synchronized void uploadSettings(File uploadedFile) throws Exception {

        readSpaceDefinitionsFromFile(uploadedFile);

        Files.move(uploadedFile.toPath(), getSpaceDefinitionsFile().toPath(), StandardCopyOption.REPLACE_EXISTING);

        reset();
    }

}
