/* Stand-in for the Azure Mobile Services client library (see MobileServiceClient). */
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

public class MobileServiceLocalStoreException extends Exception {
	public MobileServiceLocalStoreException(Throwable cause) {
		super(cause);
	}
}
