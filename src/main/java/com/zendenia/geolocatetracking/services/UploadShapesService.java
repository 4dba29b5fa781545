package com.zendenia.geolocatetracking.services;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import com.zendenia.geolocatetracking.DataBaseHelper;
import com.zendenia.geolocatetracking.serviceUtils.RouteShape;
import com.zendenia.geolocatetracking.util.GenerateGPX;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * Started by the daily alarm that TrackingService sets. The oldest day of shape points, once a
 * newer day has begun, goes to HERE route matching as GPX; the matched route links go to the cloud
 * as RouteShape rows and that day's points are deleted. A failed request keeps them.
 */
public class UploadShapesService extends Service {

	private static final String TAG = "UploadShapesService";
	DataBaseHelper dbHelper;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// As in UploadingReceiver, the requests are made on this thread
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		dbHelper = new DataBaseHelper(this);
		GenerateGPX generateGPX = new GenerateGPX(this);
		String routeDate = dbHelper.getFirstRowDateOfShapes();
		// routeDate is null when no shape points are stored
		if (routeDate != null && !routeDate.equals(dbHelper.getLastRowDateOfShapes())
				&& generateGPX.checkExternalStorageFile()) {
			generateGPX.writeToSDFile("shapes", true, routeDate);
			uploadShapes(routeDate);
		} else {
			Log.e(TAG, "No finished route to upload");
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void uploadShapes(String routeDate) {
		// UploadingReceiver makes the route matching request
		UploadingReceiver routeMatching = new UploadingReceiver();
		routeMatching.cContext = this;
		routeMatching.dbHelper = dbHelper;
		routeMatching.loadPropertiesFile();
		try {
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/geolocator", "shapes.gpx");
			String hereResult = routeMatching.postRequest(Base64.encodeToString(UploadingReceiver.loadFile(file), Base64.DEFAULT));
			if (hereResult == null) {
				Log.e(TAG, "Route matching failed, the shape points stay");
				return;
			}
			List<String> cloudDetails = dbHelper.getCloudConnectionDetails();
			MobileServiceClient cloudServiceClient = new MobileServiceClient(cloudDetails.get(0), cloudDetails.get(1), this);
			MobileServiceTable<RouteShape> routeShapeTable = cloudServiceClient.getTable(routeMatching.dbResources.getProperty("RouteShapeTableName"), RouteShape.class);
			JSONArray routeLinks = new JSONObject(hereResult).getJSONArray("RouteLinks");
			for (int i = 0; i < routeLinks.length(); i++) {
				JSONObject link = routeLinks.getJSONObject(i);
				RouteShape routeShape = new RouteShape();
				routeShape.setImeiNo(cloudDetails.get(2));
				routeShape.setLinkId(link.getLong("linkId"));
				routeShape.setShapes(link.getString("shape"));
				routeShape.setRouteTime(routeDate);
				routeShape.setLinkLength(link.getString("linkLength"));
				routeShapeTable.insert(routeShape).get();
			}
			dbHelper.deleteUpdatedShapePointsByDate(routeDate);
		} catch (Exception e) {
			Log.e(TAG, "Error while uploading shapes " + e.getMessage());
		}
	}
}
