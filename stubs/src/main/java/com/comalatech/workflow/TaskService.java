// Stand-in for Comala Workflows, another vendor's Confluence plug-in: no part of the plug-in.
// Its task service, an OSGi service that the plug-in tracks; the plug-in calls none of its members.
package com.comalatech.workflow;

public class TaskService {
}
