/* Stand-in for the Azure Mobile Services client library (see MobileServiceClient). */
package com.microsoft.windowsazure.mobileservices.table.sync.synchandler;

public class MobileServiceSyncHandlerException extends Exception {
	public MobileServiceSyncHandlerException(Throwable cause) {
		super(cause);
	}
}
