/*
 * Stand-in for Google Play services location, which works only through the Play services app on
 * a device: only the members this app calls, handing on to Android's LocationManager. connect()
 * answers on the main thread, connected while a location provider is enabled; disconnect() stops
 * the updates requested through this client.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private ConnectionCallbacks callbacks;
		private OnConnectionFailedListener failedListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener failedListener) {
			this.failedListener = failedListener;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Builder settings;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();

	private GoogleApiClient(Builder settings) {
		this.settings = settings;
	}

	public LocationManager getLocationManager() {
		return (LocationManager) settings.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (LocationServices.FusedLocationApi.bestProvider(GoogleApiClient.this, false) != null) {
					settings.callbacks.onConnected(null);
				} else {
					settings.failedListener.onConnectionFailed(new ConnectionResult());
				}
			}
		});
	}

	public void addListener(LocationListener listener) {
		listeners.add(listener);
	}

	public void disconnect() {
		for (LocationListener listener : listeners) {
			getLocationManager().removeUpdates(listener);
		}
		listeners.clear();
	}
}
