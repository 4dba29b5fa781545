/* Stand-in for Google Play services (see GoogleApiClient): what a failed connection reports. */
package com.google.android.gms.common;

public class ConnectionResult {
}
