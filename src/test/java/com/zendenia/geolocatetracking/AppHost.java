package com.zendenia.geolocatetracking;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import standin.CloudServer;

/** Plays the device and the tenant's cloud for the tests and the start; tests of the cloud's jobs extend it. */
public class AppHost {
	/** The port that the app's here_matchroute_url setting names. */
	public static final int PORT = 18089;
	public static final String URL = "http://127.0.0.1:" + PORT + "/";
	public static final String KEY = "tenant-key";
	public static final String IMEI = "356938035643809";

	protected CloudServer cloud;
	protected Application app;

	@Before
	public void startCloudAndDevice() throws Exception {
		cloud = startCloud();
		app = prepareDevice();
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}

	public static CloudServer startCloud() throws Exception {
		return new CloudServer(PORT, KEY, "stubs/sample-tenant.json").start();
	}

	/** Sets the IMEI, grants the permissions, mounts storage and turns the location providers on. */
	public static Application prepareDevice() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(permission.READ_PHONE_STATE, permission.ACCESS_FINE_LOCATION,
				permission.ACCESS_COARSE_LOCATION, permission.WRITE_EXTERNAL_STORAGE, permission.GET_ACCOUNTS);
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LocationManager locationManager = app.getSystemService(LocationManager.class);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		return app;
	}

	/** Runs the main looper until the condition holds, while the app's background work goes on. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits until the AsyncTasks queued so far have run and called back. */
	public static void drain() throws InterruptedException {
		boolean[] done = new boolean[1];
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void nothing) {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}

	/** Feeds a fix of the provider to the device's LocationManager. */
	public static void feedFix(String provider, double latitude, double longitude, float accuracy) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
	}

	/** The list's row that shows the customer. */
	public static View row(CustomerListActivity list, String name) {
		for (int i = 0; i < list.customerListView.getCount(); i++) {
			if (name.equals(((CustomerInfo) list.customerListView.getItemAtPosition(i)).getCustName())) {
				return list.customerListView.getAdapter().getView(i, null, list.customerListView);
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	/** Types the employee id and taps Login on the sign-in screen. */
	public static Authentication login(String employeeId) {
		Authentication authentication = Robolectric.buildActivity(Authentication.class).setup().get();
		((EditText) authentication.findViewById(R.id.empId)).setText(employeeId);
		authentication.findViewById(R.id.btn_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return authentication;
	}

	/** First run: Skip on the register dialog, then Save on Connection Settings. */
	public static void saveConnection(String url, String key) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) settings.findViewById(R.id.appURL)).setText(url);
		((EditText) settings.findViewById(R.id.appKEY)).setText(key);
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Whether the licence check's refusal is the latest dialog. */
	public static boolean licenceExceeded() {
		return "License Exceed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/**
	 * Signs in behind the licence check, as the device registered earlier (its connection details
	 * and licensing row kept), and opens the customer list as Android would.
	 */
	public static CustomerListActivity signIn(String employeeId) throws InterruptedException {
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		db.addCloudConnectionDetails(URL, KEY, IMEI);
		db.addLicensing(IMEI);
		login(employeeId);
		return openCustomerList(RuntimeEnvironment.getApplication());
	}

	public static CustomerListActivity openCustomerList(Application app) throws InterruptedException {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
				&& started[0].getComponent().getClassName().equals(CustomerListActivity.class.getName()));
		CustomerListActivity list = Robolectric.buildActivity(CustomerListActivity.class, started[0]).setup().get();
		waitFor(() -> list.customerListView.getCount() > 0);
		return list;
	}
}
