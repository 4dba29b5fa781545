/* Stand-in for the Azure Mobile Services client library (see MobileServiceClient): sends a queued operation to the service. */
package com.microsoft.windowsazure.mobileservices.table.sync.operations;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;

public class RemoteTableOperationProcessor {
	private final MobileServiceClient client;

	public RemoteTableOperationProcessor(MobileServiceClient client) {
		this.client = client;
	}

	JsonObject execute(String kind, String tableName, JsonObject item) throws MobileServiceException {
		MobileServiceJsonTable table = client.getTable(tableName);
		if (kind.equals("insert")) {
			return table.insert(item);
		}
		if (kind.equals("update")) {
			return table.update(item);
		}
		table.delete(item);
		return null;
	}
}
