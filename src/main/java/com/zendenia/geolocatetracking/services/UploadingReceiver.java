package com.zendenia.geolocatetracking.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.zendenia.geolocatetracking.DataBaseHelper;
import com.zendenia.geolocatetracking.R;
import com.zendenia.geolocatetracking.serviceUtils.HERE_Location;
import com.zendenia.geolocatetracking.util.GenerateGPX;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.MobileServiceLocalStoreException;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandlerException;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receiver which is triggered by calling an sending broadcast.
 */
public class UploadingReceiver extends BroadcastReceiver {

   //variable declaration
   public static final int REQUEST_CODE = 2;
   private static final String TAG = "UploadingReceiver";
   private MobileServiceClient cloudServiceClient;
   private AssetManager appAssetManager;
   private Query queryToListByUser;
   private Resources resources;

   public Context cContext;
   InputStream inputStream = null;
   public boolean isHereAPIRequestFailed = false;
   boolean isInsertFailed = false;
   /**
    * Both hold minutes since midnight, as set by getWorkingHours.
    */
   public int TRACK_STARTTIME, TRACK_STOPTIME;
   public String hereAppCode, hereAppId;
   private MobileServiceSyncTable<HERE_Location> trackingSynchronizeTable;
   List<String> cloudDetails;
   Properties dbResources;
   DataBaseHelper dbHelper;
   GenerateGPX generateGPX;
   HERE_Location locationInfo;


   @Override
   public void onReceive(Context context, Intent intent) {
      cContext = context;
      // onReceive runs on the main thread, and this path makes blocking calls: the HTTP request,
      // the insert().get() calls and the sync-context initialization. Lifting the thread policy
      // stops StrictMode from rejecting them.
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);
      // The two values use different units, and each matches its bound. currentMinutes is whole hours
      // in minutes and is compared with TRACK_STARTTIME. currentSeconds is whole hours in seconds and
      // is compared with getStopTimeInSeconds(). With "8-18" at 14:35, 840 >= 480 and 50400 <= 64800,
      // so the upload runs.
      int currentMinutes = getCurrentHourInMinutes();
      int currentSeconds = getCurrentHourInSeconds();
      dbHelper = new DataBaseHelper(cContext);
      generateGPX = new GenerateGPX(cContext);
      // Nothing is parsed or synced unless the local store still holds tracked points.
      if (dbHelper.getLocalTrackedPointsCount() != 0) {
         getWorkingHours();
         // Minutes within the hour are dropped, so with a stop hour of 18 the check still passes
         // until 18:59.
         if (currentMinutes >= TRACK_STARTTIME && currentSeconds <= getStopTimeInSeconds()) {
            loadPropertiesFile();
            initiateClientForTracking();
            // The GPX file is rewritten before the network check, so it is refreshed even when
            // offline.
            if (generateGPX.checkExternalStorageFile()) {
               generateGPX.writeToSDFile("locations", false, null);
               if (isNetworkActive()) {
                  try {
                     convertGPXToBase64();

                  } catch (IOException e) {
                     e.printStackTrace();
                  }
               } else {
                  Log.e(TAG, "No Network access");
               }
            }
         } else {
            Log.e(TAG, "Uploading stopped not in working time");
         }
      } else {
         Log.e(TAG, "No points available to upload");
      }
   }

   /**
    * Getting working time from Admin Configurations from DB
    */
   private void getWorkingHours() {
      // Admin config column 1 must hold "start-end" in whole hours. For example, "8-18" gives 480
      // and 1080. A value with no '-' or a non-numeric part throws here, and onReceive does not
      // catch it.
      String[] hourRange;
      //Getting working hours range from local db
      String workingHours = dbHelper.getColumnFromAdminConfig(1);
      //Splitting the values
      hourRange = workingHours.split("-");
      //Storing to int variable, converted from hours to minutes
      TRACK_STARTTIME = Integer.parseInt(hourRange[0]) * 60;
      TRACK_STOPTIME = Integer.parseInt(hourRange[1]) * 60;
      Log.e("TrackingBroadCast", "Working Hours start -> " + TRACK_STARTTIME);
      Log.e("TrackingBroadCast", "Working Hours end -> " + TRACK_STOPTIME);
   }

   /**
    * Loads the property file that maps logical names to the table and column names used below. If
    * it cannot be opened, every getProperty returns null.
    */
   void loadPropertiesFile() {
      resources = cContext.getResources();
      dbResources = new Properties();
      appAssetManager = resources.getAssets();
      try {
         inputStream = appAssetManager.open("DBColumnNames.properties");
         dbResources.load(inputStream);
         inputStream.close();

      } catch (IOException e) {
         Log.e(TAG, "Error Code NotLoad");
      }

   }

   /**
    * Initiating the cloud service and its connectivity
    */
   private void initiateClientForTracking() {

      loadMobileServiceClient();
      SQLiteLocalStore trackingLocalStore = new SQLiteLocalStore(cloudServiceClient.getContext(), dbResources.getProperty("MatchingTableName"), null, 1);
      MobileServiceSyncHandler syncHandler = new ConflictResolvingHandlerOnSync();
      MobileServiceSyncContext syncContext = cloudServiceClient.getSyncContext();
      // Create an offline synchronization table and data cache using the SQLiteLocalStore
      Map<String, ColumnDataType> tableDefinition = new Hashtable<String, ColumnDataType>();
      tableDefinition.put(dbResources.getProperty("H_id"), ColumnDataType.String);
      tableDefinition.put(dbResources.getProperty("H_Imei"), ColumnDataType.String);
      tableDefinition.put(dbResources.getProperty("H_Timestamp"), ColumnDataType.String);
      tableDefinition.put(dbResources.getProperty("H_Matched_Location"), ColumnDataType.String);
      tableDefinition.put(dbResources.getProperty("H_Location"), ColumnDataType.String);
      // The sync framework uses __version for conflict detection. ConflictResolvingHandlerOnSync
      // depends on that precondition check.
      tableDefinition.put("__version", ColumnDataType.String);
      try {
         // The table must be defined before the store is handed to the sync context at initialize.
         trackingLocalStore.defineTable(dbResources.getProperty("MatchingTableName"), tableDefinition);
      } catch (MobileServiceLocalStoreException e) {
         e.printStackTrace();
      }
      try {
         // get() waits for initialization, because getSyncTable and later inserts need an
         // initialized sync context.
         syncContext.initialize(trackingLocalStore, syncHandler).get();
      } catch (InterruptedException e) {
         e.printStackTrace();
      } catch (ExecutionException e) {
         e.printStackTrace();
      }
      //Method to Get Data from offline available local db
      trackingSynchronizeTable = cloudServiceClient.getSyncTable(dbResources.getProperty("MatchingTableName"), HERE_Location.class);

   }

   /**
    * Initializing the client for accessing the cloud database
    */
   private void loadMobileServiceClient() {
      //Getting the Objects for Accessing the datas via Mobile Service for Azure
      // The list is read by index. Index 0 is the service URL, 1 is the key, and 2 is the IMEI,
      // which is used when parsing and when filtering the pull.
      cloudDetails = dbHelper.getCloudConnectionDetails();

      try {
         //Accessing Azure Mobile Cloud Account Credentials
         cloudServiceClient = new MobileServiceClient(cloudDetails.get(0), cloudDetails.get(1), cContext);
      } catch (MalformedURLException e) {
         e.printStackTrace();
         Log.e(TAG, "Error in cloudServiceClient : " + e.getMessage());
      }
   }

   /**
    * Check whether a Network Connection is Active or not
    *
    * @return Boolean True/False
    */
   private boolean isNetworkActive() {
      ConnectivityManager connectivityManager = (ConnectivityManager) cContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
      // Any active network counts. Whether it is actually connected is not checked.
      return (activeNetInfo != null);
   }

   /**
    * Converting Track data as Base64 encoded string to access results from HERE API
    *
    * @throws IOException
    */
   private void convertGPXToBase64() throws IOException {
      //Getting Directory in storage device
      File sdCardRoot = Environment.getExternalStorageDirectory();
      File file = new File(sdCardRoot.getAbsolutePath() + "/geolocator");
      //Retreiving the File from Directory
      byte[] bytes = loadFile(new File(file, "locations.gpx"));
      //Encoding the trackdata to Base64
      String encodedString = Base64.encodeToString(bytes, Base64.DEFAULT);
      //Posting to HERE API
      String hereResult = postRequest(encodedString);
      // A null result means the HTTP request threw. Nothing is inserted, and the local points are
      // kept.
      if (hereResult == null) {
         Log.e(TAG, "Result Empty " + hereResult);
      } else {
         Log.e(TAG, "Result :" + hereResult);
         parseJSONandUploadToAzure(hereResult);
         //Calling method for synchronizing with azure db at background thread
         SynchronizeConnection synConn = new SynchronizeConnection();
         // Sync runs only after every trace point has gone through the synchronous insert.
         synConn.execute();
      }
   }

   /**
    * Reads the whole file into memory. read() may return fewer bytes than asked, so the loop
    * continues until the array is full or EOF (-1). The length is cast to int, so the file must
    * fit in one array.
    */
   static byte[] loadFile(File file) throws IOException {
      try (InputStream is = new FileInputStream(file)) {
         long length = file.length();
         byte[] bytes = new byte[(int) length];
         int offset = 0;
         int numRead = 0;
         while (offset < bytes.length
               && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
         }

         // Ensure all the bytes have been read in
         if (offset < bytes.length) {
            // The file got shorter between length() and reading.
            throw new IOException("Could not completely read file "
                  + file.getName());
         }

         return bytes;
      }
   }

   /**
    * Post Request for HERE API Request
    *
    * @param encodedString
    * @return HERE API Request Result
    */
   String postRequest(String encodedString) {
      Log.e(TAG, "####### In Post request #######");
      HttpURLConnection urlConnection = null;
      String result = null;
      getHERECredentials();
      // The whole encoded track travels in the file query parameter. The connection uses
      // HttpURLConnection's default request method.
      String hereURL = cContext.getString(R.string.here_matchroute_url) + "?app_id="
            + hereAppId + "&app_code=" + hereAppCode + "&routemode=car&file=";
      String encodString = Uri.encode(encodedString);
      String combinedString = hereURL.concat(encodString);
      //Credentials are left out of the logged request
      String loggedURL = cContext.getString(R.string.here_matchroute_url) + "?app_id=***&app_code=***&routemode=car&file=" + encodString;
      Log.e(TAG, "Combined String -> " + loggedURL);
      try {
         //Setting Url for Posting to HERE API
         URL url = new URL(combinedString);
         urlConnection = (HttpURLConnection) url.openConnection();

         // An HTTP error status makes getInputStream throw, which ends in the catch with a null
         // result.
         InputStream responseStream = urlConnection.getInputStream();

         BufferedReader responseStreamReader = new BufferedReader(
               new InputStreamReader(responseStream));
         String line = "";
         StringBuffer stringBuffer = new StringBuffer("");
         final String NL = System.getProperty("line.separator");
         while ((line = responseStreamReader.readLine()) != null) {
            // Each line gets the platform separator back, which readLine strips. The JSON parser
            // ignores it.
            stringBuffer.append(line + NL);
         }
         responseStreamReader.close();

         result = stringBuffer.toString();
         isHereAPIRequestFailed = false;

      } catch (Exception e) {
         isHereAPIRequestFailed = true;
         e.printStackTrace();
      } finally {
         if (urlConnection != null) {
            urlConnection.disconnect();
         }
      }
      return result;
   }

   /**
    * Get HERE API Credentials from local database
    */
   private void getHERECredentials() {
      hereAppCode = dbHelper.getColumnFromAdminConfig(8);
      hereAppId = dbHelper.getColumnFromAdminConfig(9);
   }

   /**
    * Parse JSON data from HERE API
    *
    * @param hereResult HERE API final result
    */
   private void parseJSONandUploadToAzure(String hereResult) {
      try {

         JSONObject jObj = new JSONObject(hereResult);
         JSONArray tracePointJSONArray = jObj.getJSONArray("TracePoints");
         int tracePointCount = tracePointJSONArray.length();
         Log.e(TAG, "TracedPoint size : " + tracePointCount);
         // Every trace point is tagged with the device IMEI from cloud connection details index 2.
         String imeiNo = cloudDetails.get(2);

         for (int j = 0; j < tracePointCount; j++) {
            JSONObject tracePointsObject = tracePointJSONArray.getJSONObject(j);

            locationInfo = new HERE_Location();
            locationInfo.setImeiNo(imeiNo);
            // The value is passed to Date as milliseconds since the epoch and formatted in GMT.
            // For example, "0" becomes "1970-01-01 00:00:00".
            locationInfo.setTimeStamp(formatTimeStamp(tracePointsObject.getString("timestamp")));
            //Geom Converter
            locationInfo.setMatchedLocation(loadWKTFromPoints(tracePointsObject.getDouble("lonMatched"), tracePointsObject.getDouble("latMatched")));
            locationInfo.setGpsLocation(loadWKTFromPoints(tracePointsObject.getDouble("lon"), tracePointsObject.getDouble("lat")));

            setValue(locationInfo);

         }
         // setValue catches its own failures and marks them, so the local points are deleted only
         // when every trace point went into the sync table. A failed insert or a JSONException
         // mid-loop keeps them.
         if (!isInsertFailed) {
            dbHelper.deleteUpdatedTrackedPoints();
         }
      } catch (JSONException e) {
         Log.e("JSON Parser", "Error parsing data " + e.toString());
      }
   }

   /**
    * Inserting values to HERE_Location Table in Azure Db
    * @param location HERE_Location tarcking instance
    */
   private void setValue(HERE_Location location) {
      try {
         // get() blocks until the row is in the local sync store. It reaches the server only on
         // the later push.
         trackingSynchronizeTable.insert(location).get();
         Log.e(TAG, "Inserted Data into Azure by setValue");
      } catch (Exception e1) {
         isInsertFailed = true;
         // The Toast is shown from the receiver's thread, which is the main thread.
         Toast.makeText(cContext, "Error ->" + e1.getMessage(), Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Converting a longitude/latitude pair into a WKT point
    *
    * @param lon Longtitude
    * @param lat Latitute
    * @return WKT of point
    */
   public static String loadWKTFromPoints(double lon, double lat) {
      GeometryFactory gf = new GeometryFactory();
      Point locationPoint = gf.createPoint(new Coordinate(lon, lat));
      return locationPoint.toText();
   }

   /**
    * Getting current time in min
    *
    * @return current time in minute
    */
   private int getCurrentHourInMinutes() {
      //Instance
      Calendar cal = Calendar.getInstance();
      //Getting Hour and convert to minutes
      return cal.get(Calendar.HOUR_OF_DAY) * 60;
   }

   /**
    * Returns the current whole hour in seconds, to be compared with getStopTimeInSeconds(). For
    * example, at 14:35 it returns 50400.
    */
   private int getCurrentHourInSeconds() {
      //Instance
      Calendar cal = Calendar.getInstance();
      //Getting Hour and convert to seconds
      return cal.get(Calendar.HOUR_OF_DAY) * 60 * 60;
   }

   /**
    * Getting Entered Stop Time from admin configurations
    *
    * @return stop time in seconds
    */
   private int getStopTimeInSeconds() {
      //Stop time is already in minutes, convert to seconds
      // For example, a stop hour of 18 gives 1080 minutes, which becomes 64800.
      return TRACK_STOPTIME * 60;
   }

   /**
    * Converting timestamp from into readable format
    *
    * @param trackTimeStamp Time stamp
    * @return converted Time stamp
    */
   private String formatTimeStamp(String trackTimeStamp) {
      String timeStamp;
      long timeMillis = Long.valueOf(trackTimeStamp);
      Date date = new Date(timeMillis);
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
      timeStamp = sdf.format(date);
      Log.e(TAG, "Timestamp : " + timeStamp);
      return timeStamp;
   }

   /**
    * get current Time
    *
    * @return current time,date
    */
   private String getCurrentTime() {
      SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
      Date date = new Date();
      return s.format(date);
   }

   /**
    * Async Task to sync with azure in background thread
    */
   private class SynchronizeConnection extends AsyncTask<Void, Void, Boolean> {

      @Override
      protected void onPreExecute() {
         Log.e(TAG, "Synchronized Started");
         // This runs on the main thread before doInBackground. The pull is limited to rows whose
         // IMEI column matches this device.
         queryToListByUser = cloudServiceClient.getTable(dbResources.getProperty("MatchingTableName")).where().field(dbResources.getProperty("H_Imei")).eq(dbHelper.getCloudConnectionDetails().get(2));
      }

      /**
       * Synchronize the modified data into Azure cloud db and
       * listing the newly modified datas from Azure db
       */
      @Override
      protected Boolean doInBackground(Void... params) {
         try {
            // The push sends the queued inserts. The pull then refreshes the local table with this
            // device's rows only.
            cloudServiceClient.getSyncContext().push().get();
            //Pull the latest data from the server table
            trackingSynchronizeTable.pull(queryToListByUser).get();
            // Failures are only logged, so onPostExecute logs nothing on false.
            return true;
         } catch (Exception exception) {
            exception.printStackTrace();
         }
         return false;
      }

      @Override
      protected void onPostExecute(Boolean result) {
         if (result) {
            Log.e(TAG, "Synchronized Completed");
         }
      }
   }

   // The conflict resolution class should implement the MobileServiceSyncHandler interface.
   private class ConflictResolvingHandlerOnSync implements MobileServiceSyncHandler {
      @Override
      public JsonObject executeTableOperation(
            RemoteTableOperationProcessor processor,
            TableOperation operation)
            throws MobileServiceSyncHandlerException {
         MobileServicePreconditionFailedExceptionJson exception = null;
         JsonObject result = null;

         try {
            result = operation.accept(processor);
         } catch (MobileServicePreconditionFailedExceptionJson ex) {
            // This exception may have occurred because there was a conflict.
            // We will handle this in the next step...
            exception = ex;
         } catch (Throwable throwable) {
            // Otherwise the precondition failure is taken from the wrapped cause. Any other
            // failure fails the push, and the operation stays queued for the next one.
            if (!(throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
               throw new MobileServiceSyncHandlerException(throwable);
            }
            exception = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
         }

         if (exception != null) {
            JsonObject serverItem = exception.getValue();

            if (serverItem != null) {
               // A non-null serverItem indicates a conflict. The item in the local store
               // and the item in the remote database do not match.
               // So we just pick the version of the item in the remote database and store that
               // in our result variable. This will cause that item to be updated in our local store.
               result = serverItem;
            } else {
               Log.e(TAG, "SERVERITEM NULL");
               // If the serverItem is null, the server doesn't transmit that information.
               // In this case, we need to do a lookup to retrieve the latest version of the item.
               try {
                  // Blocks on a lookup by id. A failure is rethrown as a sync handler exception,
                  // which fails the push.
                  serverItem = cloudServiceClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();

               } catch (Exception e) {
                  Log.e(TAG, "SERVERITEM EXCEPTION" + e.getMessage().toString());
                  throw new MobileServiceSyncHandlerException(e);
               }

               result = serverItem;
            }
         }

         // The returned object is written back to the local store. A null here means neither the
         // operation nor the conflict path produced an item.
         return result;
      }

      @Override
      public void onPushComplete(MobileServicePushCompletionResult result) throws MobileServiceSyncHandlerException {
         Log.e(TAG, "PUSH COMPLETE" + result.toString());
      }
   }


}
