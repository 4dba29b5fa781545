/*
 * Stand-in for the Azure Mobile Services client library (see MobileServiceClient): writes go to
 * the local store at once and are queued for the sync context's push; pull stores what a query
 * returns from the service.
 */
package com.microsoft.windowsazure.mobileservices.table.sync;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MobileServiceSyncTable<E> {
	private final MobileServiceSyncContext context;
	private final String name;
	private final Class<E> type;

	public MobileServiceSyncTable(MobileServiceSyncContext context, String name, Class<E> type) {
		this.context = context;
		this.name = name;
		this.type = type;
	}

	public ListenableFuture<E> insert(E item) {
		JsonObject row = MobileServiceClient.GSON.toJsonTree(item).getAsJsonObject();
		if (!row.has("id")) {
			row.addProperty("id", UUID.randomUUID().toString());
		}
		return write("insert", row);
	}

	public ListenableFuture<E> update(E item) {
		return write("update", MobileServiceClient.GSON.toJsonTree(item).getAsJsonObject());
	}

	public ListenableFuture<E> delete(E item) {
		return write("delete", MobileServiceClient.GSON.toJsonTree(item).getAsJsonObject());
	}

	private ListenableFuture<E> write(String kind, JsonObject row) {
		try {
			if (kind.equals("delete")) {
				context.getStore().delete(name, row.get("id").getAsString());
			} else {
				context.getStore().upsert(name, row);
			}
			// Each write is queued as its own operation, where the library merges an item's
			// pending operations, such as an insert followed by a delete.
			context.getStore().enqueue(kind, name, row);
			return Futures.immediateFuture(MobileServiceClient.GSON.fromJson(row, type));
		} catch (Exception e) {
			return Futures.immediateFailedFuture(e);
		}
	}

	public ListenableFuture<Void> pull(Query query) {
		try {
			// Fetches every matching row in one request, where the library pulls in pages.
			for (JsonElement row : context.getClient().getTable(name).select(query)) {
				context.getStore().upsert(name, row.getAsJsonObject());
			}
			return Futures.immediateFuture(null);
		} catch (Exception e) {
			return Futures.immediateFailedFuture(e);
		}
	}

	public ListenableFuture<List<E>> read(Query query) {
		try {
			List<E> rows = new ArrayList<E>();
			for (JsonObject row : context.getStore().read(name, query.getConditions())) {
				rows.add(MobileServiceClient.GSON.fromJson(row, type));
			}
			return Futures.immediateFuture(rows);
		} catch (Exception e) {
			return Futures.immediateFailedFuture(e);
		}
	}
}
