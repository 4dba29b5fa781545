/*
 * Stand-in for the Azure Mobile Services client library (see MobileServiceClient). Sign-in is not
 * rebuilt: the client holds one user with an id and a token, and there is no login flow.
 */
package com.microsoft.windowsazure.mobileservices.authentication;

public class MobileServiceUser {
	private final String userId;
	private String authenticationToken;

	public MobileServiceUser(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public String getAuthenticationToken() {
		return authenticationToken;
	}

	public void setAuthenticationToken(String authenticationToken) {
		this.authenticationToken = authenticationToken;
	}
}
