// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.labels.persistence.dao;

public interface LabelDao {
}
