/*
 * Wraps a blueprint template page, identified by id and loaded lazily, and reads its field
 * definitions from data-template-field macros and [[...]] markup in the body and title, merging
 * entries that share a name. Template status is kept as raw JSON page data under
 * TEMPLATE_DATA_KEY, which readData, isTemplate and saveData all use. Static helpers create or
 * regenerate a page through ContentMaker and then pass each label through that ContentMaker's
 * FieldSwapper before adding it. updateLiveBlueprint instead rewrites one macro, storing the
 * submitted values as properties text in its body.
 */
package com.bravelix.blueprintmaker.model;

import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.core.AttachmentResource;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.xhtml.api.MacroDefinition;
import com.atlassian.json.jsonorg.JSONObject;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.confluence.MacroParser;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * A convenience class for keeping track of interesting things about a blueprint
 * page.
 * </p>
 */
public class BlueprintPage {
    /**
     * Raw-data key on the template page; readData treats any stored value that parses as JSON as
     * marking a template.
     */
    public static final String TEMPLATE_DATA_KEY = "com.bravelix.blueprintmaker.page.template";
    public static final String DATA_TEMPLATE_FIELD_MACRO_KEY = "data-template-field";
    public static final String NAME_PARAM = "name";
    public static final String REQUIRED_PARAM = "required";
    public static final String TYPE_PARAM = "type";
    public static final String HELP_PARAM = "help";
    public static final String PLACEHOLDER_PARAM = "placeholder";
    public static final String VALIDATION_PARAM = "validation";
    public static final String DATA_TEMPLATE_DEFAULTS_MACRO_KEY = "data-template-defaults";
    public static final String PARENT_PAGE_PARAM = "parent-page";
    public static final String PAGE_TITLE_PARAM = "page-title";
    public static final String LABELS_PARAM = "labels";
    public static final String BLUEPRINT_NAME_PARAM = "blueprint-name";
    /**
     * Used only for macro fields with no type; markup fields without a type keep null unless
     * getFields fills it from another occurrence.
     */
    public static final String DEFAULT_TYPE = BlueprintFieldType.TEXT.getName();
    /**
     * A regex, so each pipe is escaped; markup "Client*||T||Who" splits into "Client*", "T" and
     * "Who".
     */
    public static final String MARKUP_DELIMITER = "\\|\\|";

    /**
     * Set by get(); confluencePage caches the page loaded for this id on first access and is not
     * reloaded if the id changes afterwards.
     */
    protected long templatePageId;
    protected AbstractPage confluencePage;

    /**
     * Make a copy of the given page under the destination parent with the given
     * title.
     */
    public static AbstractPage copyPage(
            AbstractPage pageToCopy,
            String spaceKey,
            String pageTitle,
            Page destinationParent)
            throws Exception {

        // The copy is modelled as a blueprint of the source page, taken from the source's own
        // space, and is created with an empty JSON value array, no files and no labels.
        PageBlueprint pageBlueprint = new CopyPageBlueprint(Confluence.getSpaceKey(pageToCopy), pageToCopy);
        return BlueprintPage.createFromPageBlueprint(
                pageBlueprint,
                spaceKey,
                pageTitle,
                destinationParent,
                "[]",
                Collections.EMPTY_MAP,
                Collections.EMPTY_LIST);
    }

    public static AbstractPage createFromPageBlueprint(
            String blueprintName,
            String spaceKey,
            String pageTitle,
            Page destinationParent,
            String valuesJson,
            Map<String, AttachmentResource> fileResources,
            List<String> pageLabels)
            throws Exception {

        PageBlueprint pageBlueprint = BlueprintDefinitions.getPageBlueprint(blueprintName);
        // Checked before any content is made, so an unknown name creates nothing.
        if (pageBlueprint == null) {
            throw new Exception("Page blueprint not found.");
        }
        return BlueprintPage.createFromPageBlueprint(
                pageBlueprint,
                spaceKey,
                pageTitle,
                destinationParent,
                valuesJson,
                fileResources,
                pageLabels);
    }

    public static AbstractPage createFromPageBlueprint(
            PageBlueprint pageBlueprint,
            String spaceKey,
            String pageTitle,
            Page destinationParent,
            String valuesJson,
            Map<String, AttachmentResource> fileResources,
            List<String> pageLabels)
            throws Exception {

        // Both checks run before ContentMaker is built, so a failure here creates no page.
        if (pageBlueprint == null) {
            throw new Exception("Page blueprint not specified.");
        }
        if (destinationParent == null) {
            throw new Exception("Destination parent page not found.");
        }

        /*
         * Make the new page under the destination parent.
         */
        ContentMaker contentMaker = new ContentMaker(
                pageBlueprint,
                destinationParent,
                valuesJson,
                fileResources);
        AbstractPage newPage = contentMaker.createPage(pageTitle);

        /*
         * Add special labels, swapping out field values in the labels
         */
        for (String label : pageLabels) {
            // Labels go on only after the page exists, and each passes through the swapper that
            // filled the page, so field references in a label take the submitted values.
            label = contentMaker.getFieldSwapper().applyData(label);
            Confluence.addLabel(label, newPage);
        }

        return newPage;
    }


    public static AbstractPage regeneratePageFromBlueprint(
            String blueprintName,
            String originalPageId,
            String pageTitle,
            String valuesJson,
            Map<String, AttachmentResource> fileResources,
            List<String> pageLabels)
            throws Exception {

        PageBlueprint pageBlueprint = BlueprintDefinitions.getPageBlueprint(blueprintName);
        AbstractPage originalPage = Confluence.getPageOrBlogPost(originalPageId);
        // When the name is not a registered blueprint, the template PageFields returns for the
        // original page is used instead; the exception comes only if both routes fail.
        if (pageBlueprint == null) {
            AbstractPage originalPageTemplate = PageFields.pageTemplate(originalPage);
            if (originalPageTemplate != null) {
                pageBlueprint = new PageBlueprint(originalPageTemplate);
            }
        }
        if (pageBlueprint == null) {
            throw new Exception("Page blueprint not found: " + blueprintName);
        }

        // Only a Page has a parent here; for a blog post ContentMaker receives a null parent.
        Page parentPage = Confluence.isPage(originalPage) ? Confluence.getParent((Page) originalPage) : null;
        ContentMaker contentMaker = new ContentMaker(
                pageBlueprint, parentPage, valuesJson, fileResources);
        AbstractPage newPage = contentMaker.recreatePageFromBlueprint(
                originalPage,
                pageBlueprint.getConfluencePage(),
                false,
                pageTitle);


        /*
         * Add special labels, swapping out field values in the labels
         */
        for (String label : pageLabels) {
            label = contentMaker.getFieldSwapper().applyData(label);
            Confluence.addLabel(label, newPage);
        }

        return newPage;
    }


    /**
     * Only records the id; the Confluence page is fetched when first needed.
     */
    public static BlueprintPage get(long templatePageId) {
        BlueprintPage blueprintPage = new BlueprintPage();
        blueprintPage.setTemplatePageId(templatePageId);
        return blueprintPage;
    }

    public static BlueprintPage get(String templatePageIdString) {
        return BlueprintPage.get(BravelixNumber.longValue(templatePageIdString));
    }

    public static BlueprintPage get(AbstractPage abstractPage) {
        return BlueprintPage.get(abstractPage.getId());
    }

    /**
     * Return true if page is used as a template.
     */
    public static boolean isTemplate(AbstractPage abstractPage) {
        // The stored data's contents are not examined: anything that parses as JSON counts, while
        // missing or unparsable data means not a template.
        return BlueprintPage.get(abstractPage.getId()).readData() != null;
    }

    protected BlueprintField fieldFromMacro(MacroDefinition macro) {
        String name = MacroParser.getStringParameter(macro, NAME_PARAM);
        // Unnamed fields and standard substitution names yield null, which getFields drops.
        if (!BravelixString.isSet(name) || FieldSwapper.isStandardSubstitution(name)) {
            return null;
        }

        boolean required = MacroParser.getBooleanParameter(macro, REQUIRED_PARAM);
        String type = MacroParser.getStringParameter(macro, TYPE_PARAM);
        if (!BravelixString.isSet(type)) {
            type = BlueprintPage.DEFAULT_TYPE;
        }
        String help = MacroParser.getStringParameter(macro, HELP_PARAM);
        String placeholder = MacroParser.getStringParameter(macro, PLACEHOLDER_PARAM);
        String validation = MacroParser.getStringParameter(macro, VALIDATION_PARAM);
        return BlueprintField.create(name, type, help, placeholder, validation, required);
    }

    protected BlueprintField fieldFromMarkup(String markup) {
        List<String> bits = BravelixString.split(markup, MARKUP_DELIMITER);
        if (bits.isEmpty()) {
            return null;
        }
        String name = bits.get(0);

        // If this is a system named field, we are done; return null
        if (FieldSwapper.isStandardSubstitution(name)) {
            return null;
        }

        // If field ends with '*', it's required
        boolean required = name.endsWith("*");
        // For example "Due*" becomes a required field named "Due".
        if (required) {
            name = name.substring(0, name.length() - 1);
        }

        // Determine type, help, placeholder, validation
        String type = bits.size() > 1 ? bits.get(1) : null;
        // Missing trailing parts stay null, so "Due*" alone has no type, help, placeholder or
        // validation.
        String help = bits.size() > 2 ? bits.get(2) : null;
        String placeholder = bits.size() > 3 ? bits.get(3) : null;
        String validation = bits.size() > 4 ? bits.get(4) : null;
        return BlueprintField.create(name, type, help, placeholder, validation, required);
    }

    public AbstractPage getConfluencePage() {
        if (confluencePage == null) {
            confluencePage = Confluence.getPageOrBlogPost(this.getTemplatePageId());
        }
        return confluencePage;
    }

    public List<String> getFieldNames() {
        List<String> names = new ArrayList<>();
        for (BlueprintField field : getFields()) {
            names.add(field.getName());
        }
        return names;
    }

    /**
     * Return the fields defined in this template.
     */
    public List<BlueprintField> getFields() {

        // Get macros and extract parameters
        List<BlueprintField> fieldList = new ArrayList<>();
        // The body is read once and reused by both the macro scan and the markup scan.
        String pageBody = this.getTemplateStorageFormat();
        try {
            // A parse failure is logged and the markup scan still runs, so markup fields are
            // returned even when macros cannot be read.
            List<MacroDefinition> macros = MacroParser.extractMacrosFromStorageFormat(
                    getConfluencePage(), pageBody, DATA_TEMPLATE_FIELD_MACRO_KEY);

            for (MacroDefinition macro : macros) {
                fieldList.add(fieldFromMacro(macro));
            }
        } catch (XhtmlException ex) {
            BravelixLog.logDebug("Unable to read macros from template page " + this.getConfluencePage(), ex);
        }

        // Look for markup on page and title strings
        Pattern pattern = Pattern.compile("\\[\\[(?!\\-)(.+?)(?<!\\-)\\]\\]");
        // Captures the text between [[ and ]]; it may not start with '-' and the closing ]] may
        // not directly follow '-', so "[[Name]]" yields "Name" while "[[-Name]]" does not match
        // there.
        Matcher matcher = pattern.matcher(pageBody);
        while (matcher.find()) {
            fieldList.add(fieldFromMarkup(matcher.group(1)));
        }

        // Check title
        matcher = pattern.matcher(this.getTemplateTitle());
        // Fields that appear only in the title are picked up too.
        while (matcher.find()) {
            fieldList.add(fieldFromMarkup(matcher.group(1)));
        }

        // Just the fields that aren't null, and have a unique name
        Map<String, BlueprintField> fields = new HashMap<>();
        // The first occurrence of a name wins, in the order macros, body markup, title; later ones
        // only fill its help text if empty and its type if null. Markup "[[Due]]" followed by
        // "[[Due||T||Who]]" ends with type "T" and help "Who".
        for (BlueprintField field : fieldList) {
            if (field == null) {
                continue;
            }
            BlueprintField previous = fields.get(field.getName());
            if (previous != null) {
                if (!BravelixString.isSet(previous.getHelpText())) {
                    previous.setHelpText(field.getHelpText());
                }
                if (previous.getType() == null) {
                    previous.setType(field.getType());
                }
            } else {
                fields.put(field.getName(), field);
            }
        }
        // Values come from a HashMap, so the returned order does not follow the page.
        return new ArrayList<>(fields.values());
    }

    /**
     * Return the space of the page used as the blueprint.
     */
    public String getSpaceKey() {
        return this.getConfluencePage().getSpaceKey();
    }

    public long getTemplatePageId() {
        return templatePageId;
    }

    public String getTemplateStorageFormat() {
        return Confluence.getBodyAsString(this.getConfluencePage());
    }

    /**
     * Return the title of the page used as the blueprint.
     */
    public String getTemplateTitle() {
        return Confluence.getTitle(this.getConfluencePage());
    }

    public boolean hasTemplateFields() {
        // Parses the page again on every call.
        return !getFields().isEmpty();
    }

    /**
     * Mark this page as a template.
     */
    public void makeTemplate() {
        this.saveData(true);
    }

    /**
     * Read the template JSON data stored on the page.
     */
    protected JSONObject readData() {
        // An unset value returns null; text that fails to parse is logged at debug level and also
        // returns null.
        String data = Confluence.getRawData(TEMPLATE_DATA_KEY, this.getConfluencePage());
        if (!BravelixString.isSet(data)) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (Exception ex) {
            BravelixLog.logDebug("Error reading template data from " + this.getConfluencePage(), ex);
        }
        return null;
    }

    protected void saveData(boolean becomeTemplate) {
        JSONObject data = new JSONObject();
        // The JSON written always says isTemplate true; unmaking passes null instead of it.
        data.put("isTemplate", true);
        Confluence.saveRawData(TEMPLATE_DATA_KEY, becomeTemplate ? data.toString() : null, this.getConfluencePage());
    }

    public void setTemplatePageId(long templatePageId) {
        this.templatePageId = templatePageId;
    }

    public void unmakeTemplate() {
        this.saveData(false);
    }

    /**
     * Update the parameters and body of a live blueprint macro on a page.
     */
    public static AbstractPage updateLiveBlueprint(
            String blueprintName, String pageId, String macroId, String valuesJson,
            Map<String, AttachmentResource> fileResources) throws Exception {

        AbstractPage page = Confluence.getPageOrBlogPost(pageId);
        // The macro is found by id, cloned, given the blueprint name and a new body, and then
        // swapped in place of the old one.
        MacroDefinition oldMacro = MacroParser.findMacroById(page, macroId);

        // Clone the existing macro
        MacroDefinition newMacro = MacroParser.clone(oldMacro);

        MacroParser.setParameter(newMacro, BLUEPRINT_NAME_PARAM, blueprintName, page);

        // Store the field values as the macro body
        FieldSwapper fieldSwapper = new FieldSwapper();
        // The submitted values are serialized as properties text and become the macro's plain-text
        // body.
        fieldSwapper.addValues(valuesJson);
        String properties = fieldSwapper.toProperties();
        MacroParser.setBodyPlainText(newMacro, properties);

        MacroParser.replaceMacro(page, macroId, newMacro, "", false);
        return page;
    }

    public void updatePageTemplateStatus() {
        // A page is marked a template exactly when getFields finds at least one field; otherwise
        // its data is saved as null.
        this.saveData(this.hasTemplateFields());
    }
}
