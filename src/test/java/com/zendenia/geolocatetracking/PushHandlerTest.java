package com.zendenia.geolocatetracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class PushHandlerTest {
	CloudServer cloud;
	Application app;

	@Before
	public void setUp() throws Exception {
		cloud = AppHost.startCloud();
		app = AppHost.prepareDevice();
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	@Test
	public void pushMessageShowsANotificationAndRefreshesTheConfiguration() throws Exception {
		AppHost.signIn("E100");
		cloud.rows("admin_config").get(0).addProperty("gps_interval_secs", "30");

		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra("message", "Configuration changed"));
		shadowOf(Looper.getMainLooper()).idle();

		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(PushHandler.NOTIFICATION_ID);
		assertEquals("Configuration changed", shadowOf(notification).getContentText());
		DataBaseHelper db = new DataBaseHelper(app);
		AppHost.waitFor(() -> "30".equals(db.getColumnFromAdminConfig(3)));
		assertEquals("0-23", db.getColumnFromAdminConfig(1));
	}
}
