/* Stand-in for the Azure Mobile Services client library (see MobileServiceClient). */
package com.microsoft.windowsazure.mobileservices.table.query;

public class QueryOperations {
	public static Query field(String name) {
		return new Query().field(name);
	}
}
