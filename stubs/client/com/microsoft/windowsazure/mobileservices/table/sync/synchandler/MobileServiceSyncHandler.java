/* Stand-in for the Azure Mobile Services client library (see MobileServiceClient): the app's hook into push. */
package com.microsoft.windowsazure.mobileservices.table.sync.synchandler;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;

public interface MobileServiceSyncHandler {
	/** The returned row, when not null, is written back to the local store. */
	JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException;

	void onPushComplete(MobileServicePushCompletionResult result) throws MobileServiceSyncHandlerException;
}
