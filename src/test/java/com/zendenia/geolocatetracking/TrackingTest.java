/*
 * Tests of tracking and upload against the test cloud server, using app, cloud, URL, KEY, IMEI,
 * feedFix, waitFor and drain from AppHost. Each test starts with stored connection details and an
 * admin configuration of working hours 0-23 and a HERE app id. Tracking is run through
 * TrackingService, and the upload is triggered by sending the scheduled UploadingReceiver alarm's
 * PendingIntent directly. Results are read from the local database and from the cloud's
 * tracking_matched and route_shape rows. configure swaps the configuration between uploads, and
 * alarm finds a scheduled alarm by the class its intent targets.
 */
package com.zendenia.geolocatetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.zendenia.geolocatetracking.services.TrackingService;
import com.zendenia.geolocatetracking.services.UploadShapesService;
import com.zendenia.geolocatetracking.services.UploadingReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends AppHost {
	DataBaseHelper db;
	/**
	 * Shadow of the alarm manager, read to find scheduled alarms by their target class.
	 */
	ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		alarms = shadowOf(app.getSystemService(AlarmManager.class));
		db = new DataBaseHelper(app);
		db.addCloudConnectionDetails(URL, KEY, IMEI);
		// Working hours come first and the HERE app id last; tests change these two to stop an
		// upload.
		configure("0-23", "here-app");
	}

	@Test
	public void trackingStoresFixesAndSetsTheUploadAlarms() {
		ServiceController<TrackingService> tracking = Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
		feedFix(LocationManager.GPS_PROVIDER, 39.78, -89.65, 6f);
		shadowOf(Looper.getMainLooper()).idle();

		// Points are stored as WKT with longitude first: "POINT (-89.65 39.78)" comes from
		// latitude 39.78 and longitude -89.65.
		assertEquals(Arrays.asList("POINT (-89.65 39.78)"), db.getLocalTrackedDetails().get("Points"));
		// The same fix is also counted among the points kept for route shapes.
		assertEquals(1, db.getPointsCountForShape());
		ShadowAlarmManager.ScheduledAlarm upload = alarm(UploadingReceiver.class.getName());
		// The upload alarm repeats every 15 minutes, 900,000 ms.
		assertEquals(15 * 60 * 1000, upload.interval);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm(UploadShapesService.class.getName()).interval);

		tracking.destroy();
		// After the service is destroyed only one of the two alarms is still scheduled.
		assertEquals(1, alarms.getScheduledAlarms().size());
		feedFix(LocationManager.GPS_PROVIDER, 39.79, -89.66, 6f);
		shadowOf(Looper.getMainLooper()).idle();
		// A fix fed after destroy is not stored, so the count stays at the single earlier point.
		assertEquals(1, db.getLocalTrackedPointsCount());
	}

	@Test
	public void uploadAlarmSendsTheTrackToMatchingAndTheCloudInWorkingHours() throws Exception {
		db.addTrackingDetails("POINT (-89.65 39.78)");
		db.addTrackingDetails("POINT (-89.64 39.79)");
		fireUploadAlarm();

		// Each stored point gives one matched row, and the second row belongs to the second point.
		waitFor(() -> cloud.rows("tracking_matched").size() == 2);
		JsonObject matched = cloud.rows("tracking_matched").get(1);
		assertEquals("POINT (-89.64 39.79)", matched.get("matched_location").getAsString());
		assertEquals(IMEI, matched.get("imeino").getAsString());
		// The local track is emptied only after the upload succeeded.
		assertEquals(0, db.getLocalTrackedPointsCount());
	}

	@Test
	public void outsideWorkingHoursOrOnAFailedMatchTheTrackStays() throws Exception {
		db.addTrackingDetails("POINT (-89.65 39.78)");
		// The test expects "24-24" to put every time of day outside working hours, and an empty
		// HERE app id to make the match fail.
		configure("24-24", "here-app");
		fireUploadAlarm();
		configure("0-23", "");
		fireUploadAlarm();

		// drain runs before the checks so that any upload still pending would have shown up in the
		// cloud rows.
		drain();
		assertEquals(1, db.getLocalTrackedPointsCount());
		assertTrue(cloud.rows("tracking_matched").isEmpty());
	}

	@Test
	public void matchedPointsTheCloudRefusesStayQueuedForTheNextUpload() throws Exception {
		// With "old-key" the cloud refuses the upload, so the point has to stay queued.
		db.deleteCloudConnectionDetails();
		db.addCloudConnectionDetails(URL, "old-key", IMEI);
		db.addTrackingDetails("POINT (-89.65 39.78)");
		fireUploadAlarm();
		drain();
		assertTrue(cloud.rows("tracking_matched").isEmpty());

		db.deleteCloudConnectionDetails();
		db.addCloudConnectionDetails(URL, KEY, IMEI);
		db.addTrackingDetails("POINT (-89.64 39.79)");
		fireUploadAlarm();
		// Two rows arrive, the point refused earlier and the new one, which shows that refused
		// points were kept for the next upload.
		waitFor(() -> cloud.rows("tracking_matched").size() == 2);
	}

	@Test
	public void aFinishedDaysRouteGoesToTheCloudAsRouteShapes() {
		// charAt(15) is the last digit of the minutes, so the three points, five minutes apart on
		// 2020-01-15, get latitudes 39.0, 39.5 and 39.0.
		for (String time : new String[] { "2020-01-15T08:00:00Z", "2020-01-15T08:05:00Z", "2020-01-15T08:10:00Z" }) {
			db.getWritableDatabase().execSQL("INSERT INTO shape_points VALUES (?, ?)", new Object[] { time, "POINT (-89.65 39." + time.charAt(15) + ")" });
		}
		// This point is added through addPointsToLocal and is the one expected to remain after the
		// upload, giving the count of 1 below.
		db.addPointsToLocal("POINT (-89.6 39.7)");
		Robolectric.buildService(UploadShapesService.class).create().startCommand(0, 1);

		List<JsonObject> shapes = cloud.rows("route_shape");
		// Three points give two shapes, one for each pair of consecutive points.
		assertEquals(2, shapes.size());
		assertEquals("2020-01-15", shapes.get(0).get("route_time").getAsString());
		// The shape text puts latitude before longitude, the reverse of the WKT points.
		assertEquals("39.0,-89.65 39.5,-89.65", shapes.get(0).get("shapes").getAsString());
		// Half a degree of latitude on a 6,371 km sphere is 0.5 × 111,194.93 m, or about 55,597 m.
		assertEquals("55597", shapes.get(0).get("route_length_m").getAsString());
		assertEquals(100000001L, shapes.get(0).get("linkid").getAsLong());
		assertEquals(IMEI, shapes.get(1).get("imeino").getAsString());
		assertEquals(1, db.getPointsCountForShape());

		// A second run with start id 2 adds no rows, so a day already sent is not sent again.
		Robolectric.buildService(UploadShapesService.class).create().startCommand(0, 2);
		assertEquals(2, cloud.rows("route_shape").size());
		assertEquals(1, db.getPointsCountForShape());
	}

	private void configure(String workingHours, String hereAppId) {
		db.removeOldConfiguration();
		// Nine values in order: working hours, a day, then seven more values with the HERE app id
		// last.
		db.addAdminConfiguration(Arrays.asList(workingHours, "Sunday", "10", "15", "yes", "yes", "4", "here-code", hereAppId));
	}

	private void fireUploadAlarm() throws Exception {
		// Starting TrackingService schedules the upload alarm that alarm() then looks up.
		Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
		// The PendingIntent is sent at once instead of waiting the 15-minute interval.
		alarm(UploadingReceiver.class.getName()).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowAlarmManager.ScheduledAlarm alarm(String target) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(target)) {
				return alarm;
			}
		}
		// Fails the test when no scheduled alarm targets the given class.
		throw new AssertionError("no alarm for " + target);
	}
}
