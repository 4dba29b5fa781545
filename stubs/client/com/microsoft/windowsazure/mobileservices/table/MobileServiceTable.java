/* Stand-in for the Azure Mobile Services client library (see MobileServiceClient): a typed table, rows mapped with Gson. */
package com.microsoft.windowsazure.mobileservices.table;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonElement;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
import com.microsoft.windowsazure.mobileservices.table.query.Query;

import java.util.ArrayList;
import java.util.List;

public class MobileServiceTable<E> {
	private final MobileServiceJsonTable table;
	private final Class<E> type;

	public MobileServiceTable(MobileServiceJsonTable table, Class<E> type) {
		this.table = table;
		this.type = type;
	}

	public ExecutableQuery<E> where() {
		return new ExecutableQuery<E>(this);
	}

	public void execute(TableQueryCallback<E> callback) throws MobileServiceException {
		where().execute(callback);
	}

	/**
	 * Unlike the library, select here returns a list directly and throws on failure.
	 */
	public List<E> select(Query query) throws MobileServiceException {
		List<E> rows = new ArrayList<E>();
		for (JsonElement row : table.select(query)) {
			rows.add(MobileServiceClient.GSON.fromJson(row, type));
		}
		return rows;
	}

	/**
	 * Runs on the calling thread, so the future is already done; the library's insert and update
	 * complete asynchronously.
	 */
	public ListenableFuture<E> insert(E item) {
		try {
			return Futures.immediateFuture(MobileServiceClient.GSON.fromJson(table.insert(MobileServiceClient.GSON.toJsonTree(item).getAsJsonObject()), type));
		} catch (MobileServiceException e) {
			return Futures.immediateFailedFuture(e);
		}
	}

	public ListenableFuture<E> update(E item) {
		try {
			return Futures.immediateFuture(MobileServiceClient.GSON.fromJson(table.update(MobileServiceClient.GSON.toJsonTree(item).getAsJsonObject()), type));
		} catch (MobileServiceException e) {
			return Futures.immediateFailedFuture(e);
		}
	}
}
