/*
 * Stand-in for the Azure Mobile Services client library (see MobileServiceClient): push sends the
 * local store's queued operations, in order, through the app's sync handler.
 */
package com.microsoft.windowsazure.mobileservices.table.sync;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;

public class MobileServiceSyncContext {
	private final MobileServiceClient client;
	private SQLiteLocalStore store;
	private MobileServiceSyncHandler handler;

	public MobileServiceSyncContext(MobileServiceClient client) {
		this.client = client;
	}

	public ListenableFuture<Void> initialize(SQLiteLocalStore store, MobileServiceSyncHandler handler) {
		this.store = store;
		this.handler = handler;
		return Futures.immediateFuture(null);
	}

	public MobileServiceClient getClient() {
		return client;
	}

	public SQLiteLocalStore getStore() {
		return store;
	}

	/** Stops at the first operation the handler fails; that one stays queued. */
	public ListenableFuture<Void> push() {
		// Pushes on the calling thread and returns a completed future, where the library pushes in
		// the background.
		try {
			RemoteTableOperationProcessor processor = new RemoteTableOperationProcessor(client);
			for (TableOperation operation : store.pendingOperations()) {
				JsonObject result = handler.executeTableOperation(processor, operation);
				if (result != null) {
					store.upsert(operation.getTableName(), result);
				}
				store.removeOperation(operation);
			}
			handler.onPushComplete(new MobileServicePushCompletionResult());
			return Futures.immediateFuture(null);
		} catch (Exception e) {
			// The future fails with the raw exception, where the library wraps push errors in
			// MobileServicePushFailedException.
			return Futures.immediateFailedFuture(e);
		}
	}
}
