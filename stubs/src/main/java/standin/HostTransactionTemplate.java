// Stand-in for Confluence: no part of the plug-in. SAL's transaction template: the in-memory
// components need no transaction, so the callback simply runs.
package standin;

import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;

public class HostTransactionTemplate implements TransactionTemplate {

	@Override
	public Object execute(TransactionCallback callback) {
		return callback.doInTransaction();
	}
}
