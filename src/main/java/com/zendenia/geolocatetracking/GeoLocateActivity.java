/*
 * Shows the device's current latitude, longitude and accuracy, then hands them back to the calling
 * activity as a result. Two sources feed the same text views and the X_VALUE/Y_VALUE fields. The
 * fused location client connects in onStart and delivers an update about every second to
 * onLocationChanged. When the launching intent does not report WiFi as on, a Handler loop also
 * polls either the network or the GPS provider through GeoLocateWithGPS every two seconds.
 * Whichever source writes last is what is shown, and getGeoLocationDetail stops the loop, packs
 * the displayed values into result code 2 and finishes.
 */
package com.zendenia.geolocatetracking;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GeoLocateActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	/**
	 * Extra keys for the returned intent, so the caller must read the values under these same
	 * strings.
	 */
	private static final String ACCURACY = "ACCURACY";
	private static final String LATITUDE_VAL = "LATVALUE";
	private static final String LONGITUDE_VAL = "LONGVALUE";
	TextView latText, longText, accuracyText;
	boolean isGPSAvailable, isNetworkAvailable, isWiFiAvailable;
	GeoLocateWithGPS geoLocateWithGPS;
	Handler refreshLocation;
	/**
	 * X_VALUE holds longitude and Y_VALUE latitude; both stay null until the first location
	 * arrives from either source.
	 */
	public Double X_VALUE;
	public Double Y_VALUE;
	// Fused Location Provider API.
	public GoogleApiClient mGoogleApiClient;

	private LocationRequest mLocationRequest;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		Toast.makeText(this, "Connected", Toast.LENGTH_SHORT).show();

		// A fresh request is built on every connect: high accuracy, 1000 ms interval, with updates
		// delivered to this activity's onLocationChanged.
		mLocationRequest = LocationRequest.create();

		// Use high accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		// Set the update interval to 1 second
		mLocationRequest.setInterval(1000);
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, mLocationRequest, this);

	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Toast.makeText(this, "Connection failed", Toast.LENGTH_LONG).show();

	}

	@Override
	public void onLocationChanged(Location loc) {
		// Overwrites any values set by the polling loop, following the same longitude-to-X,
		// latitude-to-Y mapping.
		X_VALUE = loc.getLongitude();
		Y_VALUE = loc.getLatitude();
		latText.setText(Double.toString(loc.getLatitude()));
		longText.setText(Double.toString(loc.getLongitude()));
		accuracyText.setText(Double.toString(loc.getAccuracy()));
	}

	public void getGeoLocationDetail(View view) {
		// The loop is stopped first so that no further tick can change the views after the result
		// is assembled.
		stopRefreshLocationHandler();
		Intent returnIntent = new Intent();

		TextView latText = (TextView) findViewById(R.id.latitudeVal);
		TextView longText = (TextView) findViewById(R.id.longitudeVal);
		TextView accuracyText = (TextView) findViewById(R.id.accuracy_value);

		// The extras carry the CharSequence currently displayed, so if no fix has arrived yet they
		// hold the layout's initial text.
		returnIntent.putExtra(LATITUDE_VAL, latText.getText());
		returnIntent.putExtra(LONGITUDE_VAL, longText.getText());
		returnIntent.putExtra(ACCURACY, accuracyText.getText());
		returnIntent.putExtra("X_VALUE", X_VALUE);
		returnIntent.putExtra("Y_VALUE", Y_VALUE);
		// Callers must check for result code 2 to find these extras.
		setResult(2, returnIntent);
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geolocate);
		latText = (TextView) findViewById(R.id.latitudeVal);
		longText = (TextView) findViewById(R.id.longitudeVal);
		accuracyText = (TextView) findViewById(R.id.accuracy_value);
		Intent intent = getIntent();
		// Missing extras default to false, so an intent with none of them skips no branch below
		// and starts the GPS loop.
		isGPSAvailable = intent.getBooleanExtra("GPS", false);
		isNetworkAvailable = intent.getBooleanExtra("NETWORK", false);
		isWiFiAvailable = intent.getBooleanExtra("IsWifi_On", false);
		Log.e("GeoLocateActivity", "WiFi Avail -> " + isWiFiAvailable);
		// Example: GPS=true, NETWORK=true, IsWifi_On=false posts syncNW at once. The GPS flag
		// itself never decides which runnable is chosen. With WiFi on, no handler is created and
		// only the fused client runs.
		if (!isWiFiAvailable) {
			refreshLocation = new Handler();
			if (isNetworkAvailable)
				refreshLocation.postDelayed(syncNW, 0);
			else
				refreshLocation.postDelayed(syncGPS, 0);
		}

		// The client is only built here; onStart connects it, which leads to onConnected or
		// onConnectionFailed.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				// Call the FusedLocationProviderApi.
				.addApi(LocationServices.API)
				// Call onConnected(), onConnectionSuspended() on
				// ConnectionCallbacks.
				.addConnectionCallbacks(this)
				// On connection failure, call onConnectionFailed() on
				// OnConnectionFailedListener.
				.addOnConnectionFailedListener(this).build();

	}

	/**
	 * Re-posts itself every 2000 ms on the same handler, so the loop runs until
	 * removeCallbacks(syncNW) is called.
	 */
	private Runnable syncNW = new Runnable() {
		public void run() {
			Log.e("GEOLOACATE", "Handler In RUN NW ->");
			loadLocationFromNetwork();

			/*
			 * Repeat after 2000 milliseconds = 2 seconds
			 */
			refreshLocation.postDelayed(this, 2000);
		}
	};
	private Runnable syncGPS = new Runnable() {
		public void run() {
			Log.e("GEOLOACATE", "Handler In RUN PGS ->");
			loadLocationFromGPS();
			/*
			 * Repeat after 2000 milliseconds = 2 seconds
			 */
			refreshLocation.postDelayed(this, 2000);
		}
	};

	private void loadLocationFromGPS() {

		// A new helper is created on every tick. A null location leaves both the display and X/Y
		// unchanged.
		geoLocateWithGPS = new GeoLocateWithGPS(GeoLocateActivity.this);

		// Location from the GPS provider
		Location location = geoLocateWithGPS.getLocation("gps");

		if (location != null) {

			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			double accuracy = location.getAccuracy();

			Log.e("GeoLocateActivity", "GPS Mobile Location (NW): Latitude: "
					+ latitude + " Longitude: " + longitude + " Accuracy "
					+ accuracy);
			X_VALUE = location.getLongitude();
			Y_VALUE = location.getLatitude();
			loadLocationValues(latitude, longitude, accuracy);
		}

	}

	/**
	 * Loading the location from Network Provider
	 * 
	 */
	private void loadLocationFromNetwork() {
		geoLocateWithGPS = new GeoLocateWithGPS(GeoLocateActivity.this);
		// Location from the network provider
		Location location = geoLocateWithGPS.getLocation("network");

		if (location != null) {

			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			double accuracy = location.getAccuracy();

			Log.e("GeoLocateActivity", "N/W Mobile Location (NW): Latitude: "
					+ latitude + " Longitude: " + longitude + " Accuracy "
					+ accuracy);
			X_VALUE = location.getLongitude();
			Y_VALUE = location.getLatitude();
			loadLocationValues(latitude, longitude, accuracy);
		}
	}

	/**
	 * Fetching Location Values from Lat, Long, Accuracy & Setting it on Text
	 * view
	 * 
	 * @param latitude
	 * @param longitude
	 * @param accuracy
	 */
	private void loadLocationValues(double latitude, double longitude,
			double accuracy) {

		latText.setText(Double.toString(latitude));
		longText.setText(Double.toString(longitude));
		accuracyText.setText(Double.toString(accuracy));
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();

	}

	/**
	 * onStart reconnects the fused client but does not restart the polling loop, because only
	 * onCreate posts it.
	 */
	protected void onStop() {
		mGoogleApiClient.disconnect();
		stopRefreshLocationHandler();
		super.onStop();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being displayed.
		return false;

	}

	/**
	 * Stopping the Location Updates on selecting GeoLocate 
	 */
	private void stopRefreshLocationHandler() {
		// The branch must mirror the one in onCreate so that the runnable actually posted is the
		// one removed. When WiFi is on, refreshLocation is null, and this guard keeps it from
		// being touched.
		if (!isWiFiAvailable) {
			// Remove the same runnable that onCreate posted
			if (isNetworkAvailable) {
				refreshLocation.removeCallbacks(syncNW);
			} else
				refreshLocation.removeCallbacks(syncGPS);
		}

	}

}
