/* Stand-in for the Azure Mobile Services client library (see MobileServiceClient): the stand-in hands no response to callbacks. */
package com.microsoft.windowsazure.mobileservices.http;

public interface ServiceFilterResponse {
}
