/* Stand-in for Google Play services (see GoogleApiClient). */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SERVICE_DISABLED = 3;
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
