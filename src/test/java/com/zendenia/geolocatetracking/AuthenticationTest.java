package com.zendenia.geolocatetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zendenia.geolocatetracking.services.TrackingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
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
	public void firstSignInRegistersTheDeviceAndOpensTheCustomerList() throws Exception {
		CustomerListActivity list = AppHost.signIn("E100");

		assertEquals(2, list.customerListView.getCount());
		assertEquals(2, cloud.rows("device_info").size());
		assertEquals("2", cloud.rows("admin_config").get(0).get("licenses_used").getAsString());
		DataBaseHelper db = new DataBaseHelper(app);
		assertEquals(1, db.isLicensed());
		assertEquals("yes", db.getColumnFromAdminConfig(6));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(TrackingService.class.getName(), service.getComponent().getClassName());
		assertEquals(1, cloud.registrations().size());
	}
}
