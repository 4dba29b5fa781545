package com.zendenia.geolocatetracking.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.zendenia.geolocatetracking.DataBaseHelper;

/**
 * While started, stores the device's GPS positions as WKT points for the track upload and the
 * route shapes, and keeps the alarms of the two uploads set.
 */
public class TrackingService extends Service implements LocationListener {

	private static final String TAG = "TrackingService";
	// Authentication.resetAlarmForShapes cancels this request code
	public static final int SHAPES_REQUEST_CODE = 111;
	LocationManager locationManager;
	AlarmManager alarmManager;
	DataBaseHelper dbHelper;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		dbHelper = new DataBaseHelper(this);
		// gps_interval is in seconds and upload_interval in minutes (admin configuration columns 3 and 4)
		long gpsInterval = Long.parseLong(dbHelper.getColumnFromAdminConfig(3)) * 1000;
		long uploadInterval = Long.parseLong(dbHelper.getColumnFromAdminConfig(4)) * 60 * 1000;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(this);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gpsInterval, 0, this);

		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + uploadInterval, uploadInterval, getUploadIntent());
		PendingIntent shapesIntent = PendingIntent.getService(this, SHAPES_REQUEST_CODE, new Intent(this, UploadShapesService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, shapesIntent);
		Log.e(TAG, "Tracking started, GPS every " + gpsInterval + " ms");
		return START_STICKY;
	}

	private PendingIntent getUploadIntent() {
		return PendingIntent.getBroadcast(this, UploadingReceiver.REQUEST_CODE, new Intent(this, UploadingReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onLocationChanged(Location location) {
		// WKT keeps x as longitude and y as latitude: "POINT (lon lat)"
		String point = UploadingReceiver.loadWKTFromPoints(location.getLongitude(), location.getLatitude());
		dbHelper.addTrackingDetails(point);
		dbHelper.addPointsToLocal(point);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onDestroy() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			alarmManager.cancel(getUploadIntent());
		}
		super.onDestroy();
	}
}
