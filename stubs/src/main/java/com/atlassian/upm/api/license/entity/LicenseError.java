// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.upm.api.license.entity;

/** What is wrong with a plug-in licence. */
public interface LicenseError {
}
