// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.pages.persistence.dao;

public interface DraftDao {
}
