/*
 * Robolectric tests for GeoLocateActivity, which is started with a boolean extra naming its mode
 * (GPS, NETWORK or IsWifi_On). After a fix for the matching provider is fed through AppHost and
 * the main looper advances, the activity's text fields show the newest fix. A click on the
 * geolocate button then finishes with that fix in the result intent. The helpers start, idle and
 * text are shared by both tests, and every check reads the on-screen text rather than fields of
 * the activity.
 */
package com.zendenia.geolocatetracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GeoLocateTest {

	@Before
	public void setUp() {
		AppHost.prepareDevice();
	}

	@Test
	public void gpsPositionRefreshesAndTheButtonReturnsIt() {
		GeoLocateActivity geoLocate = start("GPS");
		idle();
		// Before any fix arrives the latitude field is empty, so later values can only come from
		// the fed fixes.
		assertEquals("", text(geoLocate, R.id.latitudeVal));

		AppHost.feedFix(LocationManager.GPS_PROVIDER, 48.85, 2.35, 5f);
		idle();
		assertEquals("48.85", text(geoLocate, R.id.latitudeVal));
		assertEquals("5.0", text(geoLocate, R.id.accuracy_value));
		// A second fix replaces the first, so the result below must carry 48.86, 2.36 and 4.0 and
		// not the first fix's values.
		AppHost.feedFix(LocationManager.GPS_PROVIDER, 48.86, 2.36, 4f);
		idle();
		assertEquals("2.36", text(geoLocate, R.id.longitudeVal));

		geoLocate.findViewById(R.id.btn_geolocate).performClick();
		Intent result = shadowOf(geoLocate).getResultIntent();
		// The activity answers with result code 2, not RESULT_OK.
		assertEquals(2, shadowOf(geoLocate).getResultCode());
		assertEquals("48.86", result.getCharSequenceExtra("LATVALUE").toString());
		assertEquals("2.36", result.getCharSequenceExtra("LONGVALUE").toString());
		assertEquals("4.0", result.getCharSequenceExtra("ACCURACY").toString());
		// The doubles put X to the longitude (2.36) and Y to the latitude (48.86), next to the
		// text copies of the same fix.
		assertEquals(2.36, result.getDoubleExtra("X_VALUE", 0), 0);
		assertEquals(48.86, result.getDoubleExtra("Y_VALUE", 0), 0);
	}

	@Test
	public void networkAndWifiUseTheirProviders() {
		// With GPS switched off, a fix can only reach the NETWORK mode through the network
		// provider.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GeoLocateActivity network = start("NETWORK");
		AppHost.feedFix(LocationManager.NETWORK_PROVIDER, 51.5, -0.12, 30f);
		idle();
		assertEquals("51.5", text(network, R.id.latitudeVal));
		assertEquals("30.0", text(network, R.id.accuracy_value));

		// Wifi mode also takes its fix from the network provider, fed here only after the activity
		// has had time to register.
		GeoLocateActivity wifi = start("IsWifi_On");
		idle();
		AppHost.feedFix(LocationManager.NETWORK_PROVIDER, 40.41, -3.7, 20f);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("40.41", text(wifi, R.id.latitudeVal));
	}

	private GeoLocateActivity start(String extra) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeoLocateActivity.class).putExtra(extra, true);
		return Robolectric.buildActivity(GeoLocateActivity.class, intent).setup().get();
	}

	private static void idle() {
		// idleFor moves the clock forward 2 seconds, so callbacks posted with a delay inside that
		// span run as well as those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static String text(GeoLocateActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
