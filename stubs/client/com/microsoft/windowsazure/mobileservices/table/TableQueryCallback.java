/* Stand-in for the Azure Mobile Services client library (see MobileServiceClient). */
package com.microsoft.windowsazure.mobileservices.table;

import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

import java.util.List;

public interface TableQueryCallback<E> {
	/** count is the number of rows that came back; on failure result is null and exception is set. */
	void onCompleted(List<E> result, int count, Exception exception, ServiceFilterResponse response);
}
