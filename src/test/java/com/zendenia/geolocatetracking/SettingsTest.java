/*
 * Robolectric tests for the Settings activity on a device that holds cloud connection details and
 * an auth token from setUp. Saving expiry minutes schedules an alarm, and firing that alarm
 * removes the auth info, shows a toast and clears the service URL's cookies. Changing a connection
 * value or deleting the token leads to the Authentication screen with LOGOUT set, while bad input
 * or the info button raise alert dialogs. A right swipe near the bottom of the page leaves for the
 * customer list.
 */
package com.zendenia.geolocatetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Application app;
	DataBaseHelper db;

	@Before
	public void setUp() {
		app = AppHost.prepareDevice();
		db = new DataBaseHelper(app);
		db.addCloudConnectionDetails(AppHost.URL, AppHost.KEY, AppHost.IMEI);
		// Auth info is present from the start, so a count of 0 later shows the screen or the alarm
		// removed it.
		db.addAuthInfo("user", "token");
	}

	@Test
	public void expiryMinutesSetTheTokenAlarmWhichDeletesTheAuthInfo() throws Exception {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// The fields are filled from the stored connection details when the activity starts.
		assertEquals(AppHost.URL, settings.appURL.getText().toString());
		// 30 minutes should schedule the alarm at 30 × 60 × 1000 = 1,800,000 ms from now.
		settings.tokenExpiryTime.setText("30");
		settings.findViewById(R.id.settings_save).performClick();

		Intent list = shadowOf(app).getNextStartedActivity();
		assertEquals(CustomerListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("YES", list.getStringExtra("SYNC"));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// The 5000 ms tolerance covers the time that passes between saving and this check.
		assertEquals(30 * 60 * 1000, alarm.triggerAtTime - System.currentTimeMillis(), 5000);

		// A cookie is set before the alarm fires so that its removal can be seen.
		CookieManager.getInstance().setCookie(AppHost.URL, "session=1");
		// The PendingIntent is fired directly instead of moving the clock 30 minutes ahead.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.getAuthenticationInfo());
		assertEquals("Geolocate token is about to expire. ", ShadowToast.getTextOfLatestToast());
		assertEquals(null, CookieManager.getInstance().getCookie(AppHost.URL));
	}

	@Test
	public void changedConnectionOrDeletedTokenLogsOutOnLeaving() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// Only the key changes, and that alone is enough for a save to log out; the new key is
		// stored at index 1 of the connection details.
		settings.appKEY.setText("new-key");
		settings.findViewById(R.id.settings_save).performClick();
		assertLoggedOut();
		assertEquals("new-key", db.getCloudConnectionDetails().get(1));

		settings = Robolectric.buildActivity(Settings.class).setup().get();
		// Deleting the token removes the auth info at once, but the logout screen is only started
		// when Settings is left, here with onBackPressed.
		settings.findViewById(R.id.settings_delete_token).performClick();
		assertEquals("The token was deleted. You are logged out when you leave Settings.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.getAuthenticationInfo());
		settings.onBackPressed();
		assertLoggedOut();
	}

	@Test
	public void badExpiryAndInfoShowAlertsAndASwipeRightLeaves() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// "soon" is not a whole number, so saving shows an alert instead of scheduling an alarm.
		settings.tokenExpiryTime.setText("soon");
		settings.findViewById(R.id.settings_save).performClick();
		assertEquals("Enter the token expiry as a whole number of minutes.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		settings.findViewById(R.id.settings_info).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Changing the service URL"));

		View page = settings.findViewById(R.id.settingsPage);
		// The touch runs 5 px above the page's bottom edge, from x 20 to x 300 within 100 ms, a
		// 280 px move to the right.
		float y = page.getHeight() - 5;
		long now = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, y, 0));
		assertTrue(settings.isFinishing());
		assertEquals(CustomerListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private void assertLoggedOut() {
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// activity start in order.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Authentication.class.getName(), intent.getComponent().getClassName());
		assertEquals("TRUE", intent.getStringExtra("LOGOUT"));
	}
}
