package com.zendenia.geolocatetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zendenia.geolocatetracking.services.TrackingService;
import com.zendenia.geolocatetracking.services.UploadShapesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest extends AppHost {

	@Test
	public void loginOfTheRegisteredDeviceLoadsItsConfigurationAndOpensTheCustomerList() throws Exception {
		CustomerListActivity list = signIn("E100");

		assertEquals(2, list.customerListView.getCount());
		DataBaseHelper db = new DataBaseHelper(app);
		assertEquals("yes", db.getColumnFromAdminConfig(6));
		assertEquals(Arrays.asList("Field van", "South", "5550101"), db.getAllDeviceInfo());
		assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(1, cloud.registrations().size());
		assertEquals("E100", new UserSessionManager(app).getSessionUser());
	}

	@Test
	public void laterLoginPassesOnTheLocalLicenceAndAppliesTheTrackingSwitch() throws Exception {
		signIn("E100");
		adminConfig().addProperty("licenses_purchased", "0");
		adminConfig().addProperty("func_tracking", "no");
		Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);

		login("E200");
		CustomerListActivity list = openCustomerList(app);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			assertNotEquals(UploadShapesService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}

		assertEquals("Harbor Market", ((CustomerInfo) list.customerListView.getItemAtPosition(0)).getCustName());
		assertEquals(2, cloud.rows("device_info").size());
		assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void firstRunOfANewDeviceIsRefusedAsNoLicenceIsLeft() throws Exception {
		login("E100");
		saveConnection(URL, KEY);
		waitFor(AppHost::licenceExceeded);

		DataBaseHelper db = new DataBaseHelper(app);
		assertTrue(db.getCloudConnectionDetails().isEmpty());
		assertEquals(0, db.isLicensed());
		assertEquals(2, cloud.rows("device_info").size());
		assertEquals("2", adminConfig().get("licenses_used").getAsString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void wrongKeyLeavesTheUserOnTheSignInScreen() throws Exception {
		Authentication authentication = login("E100");
		saveConnection(URL, "wrong-key");
		drain();

		assertFalse(authentication.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(0, new DataBaseHelper(app).isLicensed());
		assertEquals(2, cloud.rows("device_info").size());

		// the stored connection has no licence: the next Login is refused and forgets it
		login("E100");
		assertTrue(licenceExceeded());
		assertTrue(new DataBaseHelper(app).getCloudConnectionDetails().isEmpty());
	}

	@Test
	public void connectionSettingsRefuseEmptyAndMalformedInput() throws Exception {
		// an earlier first run was refused, so the connection is stored anew
		login("E100");
		saveConnection(URL, KEY);
		waitFor(AppHost::licenceExceeded);
		login("E100");
		saveConnection("", "");
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(settings.isShowing());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.textView_alert).getVisibility());

		((EditText) settings.findViewById(R.id.appURL)).setText("not a url");
		((EditText) settings.findViewById(R.id.appKEY)).setText(KEY);
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The service URL is not valid. Check the connection settings.", shadowOf(error).getMessage());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		settings = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connection Settings", shadowOf(settings).getTitle());
		((EditText) settings.findViewById(R.id.appURL)).setText(URL);
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(AppHost::licenceExceeded);
	}

	@Test
	public void loginWaitsForAnIdAndLogoutClearsTheStoredUser() {
		app.getSharedPreferences(Authentication.SHAREDPREFFILE, Context.MODE_PRIVATE).edit().putString(Authentication.USERIDPREF, "user").commit();
		Intent logout = new Intent(app, Authentication.class).putExtra("LOGOUT", "TRUE");
		Authentication authentication = Robolectric.buildActivity(Authentication.class, logout).setup().get();

		assertTrue(app.getSharedPreferences(Authentication.SHAREDPREFFILE, Context.MODE_PRIVATE).getAll().isEmpty());
		assertFalse(authentication.findViewById(R.id.btn_login).isEnabled());
		((EditText) authentication.findViewById(R.id.empId)).setText("E100");
		assertTrue(authentication.findViewById(R.id.btn_login).isEnabled());
	}

	private JsonObject adminConfig() {
		return cloud.rows("admin_config").get(0);
	}
}
