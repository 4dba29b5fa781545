/* Stand-in for the Azure Mobile Services client library (see MobileServiceClient): a 412 carrying the server's row. */
package com.microsoft.windowsazure.mobileservices.table;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;

public class MobileServicePreconditionFailedExceptionJson extends MobileServiceException {
	private final JsonObject value;

	public MobileServicePreconditionFailedExceptionJson(JsonObject value) {
		super("Precondition failed: the item changed on the server");
		this.value = value;
	}

	public JsonObject getValue() {
		return value;
	}
}
