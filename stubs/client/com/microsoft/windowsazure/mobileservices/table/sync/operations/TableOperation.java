/* Stand-in for the Azure Mobile Services client library (see MobileServiceClient): one queued insert, update or delete. */
package com.microsoft.windowsazure.mobileservices.table.sync.operations;

import com.google.gson.JsonObject;

public class TableOperation {
	private final long sequence;
	private final String kind;
	private final String tableName;
	private final JsonObject item;

	public TableOperation(long sequence, String kind, String tableName, JsonObject item) {
		this.sequence = sequence;
		this.kind = kind;
		this.tableName = tableName;
		this.item = item;
	}

	public JsonObject accept(RemoteTableOperationProcessor processor) throws Throwable {
		return processor.execute(kind, tableName, item);
	}

	public long getSequence() {
		return sequence;
	}

	public String getTableName() {
		return tableName;
	}

	public String getItemId() {
		return item.get("id").getAsString();
	}
}
