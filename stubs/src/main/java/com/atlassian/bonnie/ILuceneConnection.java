// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.bonnie;

public interface ILuceneConnection {
}
