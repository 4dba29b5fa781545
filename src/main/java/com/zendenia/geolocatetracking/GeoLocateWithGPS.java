package com.zendenia.geolocatetracking;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the current location of one provider ("gps" or "network") from Android's LocationManager.
 * It registers no listener, so a new instance on every refresh leaves nothing behind.
 */
public class GeoLocateWithGPS {

	private LocationManager locationManager;

	public GeoLocateWithGPS(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Returns the provider's latest fix, or null when the provider is off or has none.
	 */
	public Location getLocation(String provider) {
		if (!locationManager.isProviderEnabled(provider)) {
			return null;
		}
		return locationManager.getLastKnownLocation(provider);
	}
}
