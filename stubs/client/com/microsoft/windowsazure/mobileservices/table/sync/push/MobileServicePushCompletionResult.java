/* Stand-in for the Azure Mobile Services client library (see MobileServiceClient). */
package com.microsoft.windowsazure.mobileservices.table.sync.push;

public class MobileServicePushCompletionResult {
	@Override
	public String toString() {
		return "push completed";
	}
}
