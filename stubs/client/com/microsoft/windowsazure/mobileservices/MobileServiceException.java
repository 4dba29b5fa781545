/* Stand-in for the Azure Mobile Services client library (see MobileServiceClient). */
package com.microsoft.windowsazure.mobileservices;

public class MobileServiceException extends Exception {
	public MobileServiceException(String message) {
		super(message);
	}

	public MobileServiceException(Throwable cause) {
		super(cause);
	}
}
