// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.confluence.content.service;

public interface CommentService {
}
