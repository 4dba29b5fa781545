/*
 * Handles push messages for the app. onRegistered registers the push registration ID with the
 * mobile service on a background thread, using the static client held by Authentication. onReceive
 * builds its own MobileServiceClient from the connection details stored locally, then shows a
 * notification whose tap starts TrackingService. After that it fetches the admin_config row with
 * id 1 and writes its fields to the local database. loadMobileServiceClient must run before
 * sendNotification, because sendNotification ends by calling getAdminConfigurationInfo, which uses
 * cloudServiceClient.
 */
package com.zendenia.geolocatetracking;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zendenia.geolocatetracking.serviceUtils.AdminConfig;
import com.zendenia.geolocatetracking.services.TrackingService;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.TableQueryCallback;
import com.microsoft.windowsazure.notifications.NotificationsHandler;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class PushHandler extends NotificationsHandler {
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;
	Context ctx;
	List<String> cloudDetails,configDetail;
	DataBaseHelper dbHelper;
	private MobileServiceClient cloudServiceClient;
	private static final String TAG = "PushHandler";

	/**
	 * Receive PNS registration ID. Register the application with PNS to
	 * register for push notifications.
	 */

	@Override
	public void onRegistered(final Context context,
			final String gcmRegistrationId) {
		
		super.onRegistered(context, gcmRegistrationId);
		// The registration is a network call, so it runs off the main thread; any exception is
		// only logged.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					Log.e(TAG, "### OnReistered Async Task ###");
					Authentication.cloudServiceClient.getPush().register(
							gcmRegistrationId, null);
					
				} catch (Exception e) {
					Log.e(TAG, "Error on pushHandler : " + e.getMessage());
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Receive the message send by the server
	 */

	@Override
	public void onReceive(Context context, final Bundle bundle) {
		ctx = context;
		dbHelper = new DataBaseHelper(ctx);
		// Reads the "message" key from the push payload; the same string becomes the notification
		// text.
		String nhMessage = bundle.getString("message");
		Log.e(TAG, "### OnReceive Task ### ---->" + nhMessage);

		loadMobileServiceClient();
		sendNotification(nhMessage);
	}

	private void sendNotification(String msg) {
		Log.e(TAG, "### Triggered Notification ###");
		mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The tap action starts TrackingService as a service rather than opening an activity.
		PendingIntent contentIntent = PendingIntent.getService(ctx, 0,
				new Intent(ctx, TrackingService.class), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				ctx).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Notification")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);
		mBuilder.setContentIntent(contentIntent);
		// The fixed ID 1 means each new message replaces the previous notification instead of
		// stacking.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		getAdminConfigurationInfo();

	}

	private void loadMobileServiceClient() {
		cloudDetails = dbHelper.getCloudConnectionDetails();
		try {
			// Index 0 is passed as the service URL and index 1 as the key. On
			// MalformedURLException the field keeps its previous value, which is null on a new
			// handler.
			cloudServiceClient = new MobileServiceClient(cloudDetails.get(0),
					cloudDetails.get(1), ctx);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.e(TAG, "Error in cloudServiceClient : " + e.getMessage());
		}
	}
	
	/**
	 * Getting Admin info from the cloud table and storing it in the local database
	 */
	private void getAdminConfigurationInfo() {
		final MobileServiceTable<AdminConfig> adminConfigTable = cloudServiceClient
				.getTable("admin_config", AdminConfig.class);
		// The query runs asynchronously, so the local config is updated later in the callback, not
		// before this method returns.
		adminConfigTable.where().field("id").eq(1)
				.execute(new TableQueryCallback<AdminConfig>() {

					@Override
					public void onCompleted(List<AdminConfig> result,
							int count, Exception exception,
							ServiceFilterResponse response) {
						// An error or an empty result leaves the local admin configuration
						// untouched.
						if (exception == null) {
							if (count != 0) {
								configDetail = new ArrayList<String>();
								for (AdminConfig p : result) {
									// The list is positional: 0 working hours, 1 non-work days, 2
									// GPS interval, 3 upload interval, 4 geolocate function, 5
									// tracking function, 6 SMS interval, 7 app code, 8 app id.
									configDetail.add(0,
											p.getWorkingHours());
									configDetail.add(1,
											p.getNonWorkDays());
									configDetail.add(2,
											p.getGpsInterval());
									configDetail.add(3,
											p.getUploadInterval());
									configDetail.add(4,
											p.getGeolocateFunc());
									configDetail.add(5,
											p.getTrackingFunc());
									configDetail.add(6,
											p.getSmsInterval());
									configDetail.add(7,
											p.getAppCode());
									configDetail.add(8, p.getAppId());

									Log.e(TAG, "Inside Loop");
								}
								dbHelper.updateAdminConfiguration(configDetail);
							} else {
								Log.e(TAG, "Count zero");
							}

						}
					}
				});
	}
	
	private String getDeviceID() {
		final TelephonyManager telephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

}
