/* Stand-in for the Azure Mobile Services client library (see MobileServiceClient): push registrations go to the service. */
package com.microsoft.windowsazure.mobileservices.notifications;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;

public class MobileServicePush {
	private final MobileServiceClient client;

	public MobileServicePush(MobileServiceClient client) {
		this.client = client;
	}

	/**
	 * Sends the request on the calling thread and returns an already completed future, where the
	 * library registers asynchronously.
	 */
	public ListenableFuture<Void> register(String pnsHandle, String[] tags) throws MobileServiceException {
		JsonObject registration = new JsonObject();
		registration.addProperty("handle", pnsHandle);
		registration.add("tags", MobileServiceClient.GSON.toJsonTree(tags));
		client.invoke("POST", "push/registrations", registration, null);
		return Futures.immediateFuture(null);
	}
}
