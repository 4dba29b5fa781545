/* Stand-in for the Azure Mobile Services client library (see MobileServiceClient): a table of JSON rows on the service. */
package com.microsoft.windowsazure.mobileservices.table;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;
import com.microsoft.windowsazure.mobileservices.table.query.Query;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class MobileServiceJsonTable {
	private final MobileServiceClient client;
	private final String name;

	public MobileServiceJsonTable(MobileServiceClient client, String name) {
		this.client = client;
		this.name = name;
	}

	public Query where() {
		return new Query();
	}

	/**
	 * In this stub the future is already complete when returned, while the library completes it
	 * after an asynchronous call.
	 */
	public ListenableFuture<JsonObject> lookUp(Object id) {
		try {
			return Futures.immediateFuture(client.invoke("GET", path(id), null, null).getAsJsonObject());
		} catch (MobileServiceException e) {
			return Futures.immediateFailedFuture(e);
		}
	}

	/**
	 * select, insert, update and delete run on the calling thread here and return plain values or
	 * throw, where the library's versions return futures.
	 */
	public JsonArray select(Query query) throws MobileServiceException {
		return client.invoke("GET", path(null) + "?$filter=" + encode(query.toFilter()), null, null).getAsJsonArray();
	}

	public JsonObject insert(JsonObject item) throws MobileServiceException {
		return client.invoke("POST", path(null), item, null).getAsJsonObject();
	}

	public JsonObject update(JsonObject item) throws MobileServiceException {
		return client.invoke("PUT", path(item.get("id").getAsString()), item, version(item)).getAsJsonObject();
	}

	public void delete(JsonObject item) throws MobileServiceException {
		client.invoke("DELETE", path(item.get("id").getAsString()), null, version(item));
	}

	private static String version(JsonObject item) {
		return item.has("__version") ? item.get("__version").getAsString() : null;
	}

	private String path(Object id) {
		return "tables/" + encode(name) + (id == null ? "" : "/" + encode(String.valueOf(id)));
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
