/*
 * Signs in as employee E100 through AppHost, changes the test cloud's admin configuration row,
 * then delivers a push broadcast to the app. The test checks that a notification with the message
 * text appears, that tapping it would start TrackingService, and that the app fetched the changed
 * configuration into its local database.
 */
package com.zendenia.geolocatetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.zendenia.geolocatetracking.services.TrackingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushHandlerTest extends AppHost {

	@Test
	public void pushMessageShowsANotificationAndRefreshesTheConfiguration() throws Exception {
		signIn("E100");
		// Only gps_interval_secs is changed in the cloud row, so a local column 3 of "30" proves
		// the configuration was fetched again.
		cloud.rows("admin_config").get(0).addProperty("gps_interval_secs", "30");

		// setPackage keeps the broadcast inside this app, and the category carries the package
		// name as well.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("message", "Configuration changed"));
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(PushHandler.NOTIFICATION_ID);
		assertEquals("Configuration changed", shadowOf(notification).getContentText());
		assertTrue(shadowOf(notification.contentIntent).isServiceIntent());
		assertEquals(TrackingService.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		DataBaseHelper db = new DataBaseHelper(app);
		// Polled with waitFor rather than asserted at once, because the fetched row need not be
		// stored by the time the looper goes idle.
		waitFor(() -> "30".equals(db.getColumnFromAdminConfig(3)));
		assertEquals("0-23", db.getColumnFromAdminConfig(1));
	}
}
