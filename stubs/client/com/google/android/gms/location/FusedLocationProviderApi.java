/*
 * Stand-in for Google Play services' fused location provider (see GoogleApiClient): fixes of the
 * best enabled provider (GPS for high accuracy), at the request's interval.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
	public String bestProvider(GoogleApiClient client, boolean highAccuracy) {
		LocationManager locationManager = client.getLocationManager();
		if (highAccuracy && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return LocationManager.GPS_PROVIDER;
		}
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				return provider;
			}
		}
		return null;
	}

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		// Only one platform provider is chosen here, whereas Play services' fused provider blends
		// sources such as GPS, Wi-Fi and cell networks.
		String provider = bestProvider(client, request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY);
		if (provider == null) {
			return;
		}
		android.location.LocationListener providerListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		client.addListener(providerListener);
		client.getLocationManager().requestLocationUpdates(provider, request.getInterval(), 0f, providerListener, Looper.getMainLooper());
	}
}
