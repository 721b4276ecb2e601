/*
 * Base for the blueprint REST resources. Each "no..." method returns true when a check fails, so a
 * resource can test a condition and return an error response early. The response helpers wrap a
 * message in BlueprintResourceModel with the chosen HTTP status. Error responses for exceptions
 * are logged at debug level together with the exception.
 */
package com.bravelix.blueprintmaker.rest;

import com.atlassian.confluence.pages.AbstractPage;
import com.bravelix.blueprintmaker.model.BlueprintMaker;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;

import javax.ws.rs.core.Response;

public abstract class AbstractBlueprintResource {

    protected boolean noCreatePagePermissions(String spaceKey) {
        return (!BlueprintMaker.canCreatePagesFromBlueprints(spaceKey));
    }

    protected boolean noCreateSpacePermissions() {
        return (!BlueprintMaker.canCreateSpacesFromBlueprints());
    }

    /**
     * Each bean check calls the bean's getter, which may run a Confluence lookup and cache the
     * result on the bean.
     */
    protected boolean noDestinationPageFound(BlueprintBean bean) {
        return bean.getDestinationPage() == null;
    }

    protected boolean noDestinationParentPageFound(BlueprintBean bean) {
        return bean.getDestinationParentPage() == null;
    }

    protected boolean noDestinationSpaceFound(BlueprintBean bean) {
        return bean.getDestinationSpace() == null;
    }

    protected boolean noEditPermission(AbstractPage page) {
        return !Confluence.canEdit(page);
    }

    protected boolean noPageBlueprintFound(BlueprintBean bean) {
        return bean.getPageBlueprint() == null;
    }

    protected boolean noSourcePageFound(BlueprintBean bean) {
        return bean.getSourcePage() == null;
    }

    protected boolean noSourceSpaceFound(BlueprintBean bean) {
        return bean.getSourceSpace() == null;
    }

    protected boolean noSpaceBlueprintFound(BlueprintBean bean) {
        return bean.getSpaceBlueprint() == null;
    }

    /**
     * The entity is always a BlueprintResourceModel holding the message, whatever the status.
     */
    protected Response response(Response.Status status, String message) {
        Response.ResponseBuilder builder = Response.status(status);
        builder.entity(new BlueprintResourceModel(message));
        return builder.build();
    }

    /**
     * Example: message "Page creation failed." with exception message "x" gives a 500 body of
     * "Page creation failed. Check log files for more details. Error: x". A separating space is
     * added, but no punctuation after the caller's message.
     */
    protected Response responseException(String message, Exception ex) {
        BravelixLog.logDebug(message, ex);
        return response(Response.Status.INTERNAL_SERVER_ERROR, message 
                + " Check log files for more details. Error: " + ex.getMessage());
    }
}
