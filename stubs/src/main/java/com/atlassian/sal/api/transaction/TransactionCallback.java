// Stand-in for Confluence: no part of the plug-in.
package com.atlassian.sal.api.transaction;

public interface TransactionCallback {
	Object doInTransaction();
}
