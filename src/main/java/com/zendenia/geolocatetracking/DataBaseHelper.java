/*
 * Keeps the app's local SQLite store: one helper creates eight tables and offers insert, read,
 * update and delete calls for logins, employees, the cloud connection, admin settings, device
 * info, tracked locations, shape points and a licence flag. Each public call gets the cached
 * database from SQLiteOpenHelper and runs one statement or query. Most calls then close the
 * database, so the next call reopens it. Rows are read back by column position, so the readers
 * depend on the column order in onCreate. Timestamps from setTimeStamp start with a yyyy-MM-dd
 * date, which the shape-point queries match as a text prefix. createDataBase can instead replace
 * the database file with a copy taken from the app's assets.
 */
package com.zendenia.geolocatetracking;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Extends SQLiteOpenHelper, so the first open of geoLocation runs onCreate and a version change
 * runs onUpgrade. The KEY_ constants are column names, and several of them share a name across
 * different tables.
 */
public class DataBaseHelper extends SQLiteOpenHelper{
    /**
     * Raising this number makes the framework call onUpgrade on existing installs instead of
     * onCreate, and onUpgrade leaves the old tables as they are.
     */
    private static final int DATABASE_VERSION = 3;
    public String IMEI_No;

    private static final String DATABASE_NAME = "geoLocation";
    private static final String TABLE_AUTHINFO = "authinfo";
    private static final String KEY_USERID = "user_id";
    private static final String KEY_USERTOKEN = "user_token";

    private static final String TABLE_USERDETAILS = "userdetails";
    private static final String KEY_IDUSER = "id";
    private static final String KEY_EMPID = "emp_id";
    private static final String KEY_CONNECTEDLAST = "emp_activelast";
    private static final String KEY_ACTIVE = "emp_status";
    private static final String KEY_LASTMODIFIED = "las_modified";

    private static final String TABLE_SERVICECLIENT = "client";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_CLIENT_URL = "client_url";
    private static final String KEY_CLIENT_KEY = "client_key";
    /**
     * KEY_DEVICEID and KEY_DEVICE_ID below both name a device_id column: the first in client, the
     * second in device_info.
     */
    private static final String KEY_DEVICEID = "device_id";
    /**
     * device_info reuses userdetails column names: territory is stored in a column called emp_id
     * and the admin mobile in one called emp_activelast, while KEY_RESOURCE_NAME is the column id.
     */
    private static final String KEY_TERRITORY = "emp_id";
    private static final String KEY_ADMIN_MOBILE = "emp_activelast";

    private static final String TABLE_LOCALTRACKING = "tracking_local";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_LOCATION = "location";

    private static final String TABLE_ADMIN_CONFIGURATION = "admin_configuration";
    private static final String KEY_ADMIN_ID = "admin_id";
    private static final String KEY_WORKING_TIME = "working_hours";
    private static final String KEY_WORKING_DAYS = "working_days";
    private static final String KEY_GPS_INTERVAL = "gps_interval";
    private static final String KEY_UPLOAD_INTERVAL = "upload_interval";
    private static final String KEY_FUNCTION_GEOLOCATE = "func_geolocate";
    private static final String KEY_FUNCTION_TRACKING = "func_tracking";
    private static final String KEY_SMS_INTERVAL = "sms_interval";
    private static final String KEY_HERE_APP_CODE = "here_appCode";
    private static final String KEY_HERE_APP_ID = "here_appId";

    private static final String TABLE_DEVICE_INFO = "device_info";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_RESOURCE_NAME = "id";

    private static final String TABLE_POINTS_FOR_SHAPE = "shape_points";
    private static final String KEY_POINTS = "location";
    private static final String KEY_POINTS_TIMESTAMP = "timestamp";

    private static final String TABLE_LICENSING = "licensing";
    private static final String KEY_IMEINO = "imeino";
    private static final String KEY_LICENSED = "licensed";

    private final Context context;
    private SQLiteDatabase dataBase;
    /**
     * checkDataBase and copyDataBase build the file path from this folder plus DATABASE_NAME, so
     * it must be the folder where SQLiteOpenHelper keeps this database for the copy to land on the
     * same file.
     */
    private static String DATABASE_PATH = "/data/data/com.zendenia.geolocatetracking/databases/";

    /**
     * Constructor Takes and keeps a reference of the passed context in order
     * to access to the application assets and resources.
     *
     */
    public DataBaseHelper(Context context) {
        // Passing null uses the default cursor factory. No database file is opened until a
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        IMEI_No = null;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if(!dbExist){
            // When no database opens at the path, this call makes the helper create the file and
            // run onCreate. The helper is then closed so its handle is released before
            // copyDataBase writes over the file with the asset.
            this.getReadableDatabase();
            this.close();

            try {
                copyDataBase();
            } catch (IOException e) {
                // An IOException from the copy surfaces as an Error, which catch (Exception)
                // blocks in callers do not catch.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private static boolean checkDataBase(){
        SQLiteDatabase checkDB = null;
        try {
            // Opening read-only throws SQLiteException when the file is missing or is not a
            // database. The empty catch turns both cases into a false result, which makes
            // createDataBase copy.
            checkDB = SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
        }catch(SQLiteException e){
        }
        if(checkDB != null){
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     * */
    private void copyDataBase() throws IOException{
        // Reads the asset whose name equals DATABASE_NAME and writes it out in 1024-byte chunks.
        // read returns -1 at the end of the stream, which stops the loop.
        InputStream myInput = context.getAssets().open(DATABASE_NAME);
        String outFileName = DATABASE_PATH + DATABASE_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     *Closes the database
     */
    @Override
    public synchronized void close() {
        // Closes the dataBase field when it is set, then lets SQLiteOpenHelper close the database
        // it cached from the get calls.
        if(dataBase != null)
            dataBase.close();
        super.close();
    }

    /**
     Creates the tables when the database is first created.
     @param db
     -This is the database going to be Created
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column apart from the two autoincrement keys is declared TEXT(n); SQLite does not
        // enforce the n, so longer strings are stored whole.
        String CREATE_AUTHINFO_TABLE = "CREATE TABLE " + TABLE_AUTHINFO + "("
                + KEY_USERID + " TEXT(50),"
                + KEY_USERTOKEN + " TEXT(250)" +")";
        // Column order here is id, emp_id, emp_activelast, emp_status, las_modified, which is why
        // the employee readers use index 1 for emp_id.
        String CREATE_USERDETAILS_TABLE = "CREATE TABLE " + TABLE_USERDETAILS + "("
                + KEY_IDUSER + " INTEGER PRIMARY KEY autoincrement, "
                + KEY_EMPID + " TEXT(20),"
                + KEY_CONNECTEDLAST + " TEXT(5)," + KEY_ACTIVE + " TEXT(5)," + KEY_LASTMODIFIED + " TEXT(25)" + ")";
        // Column order is client_id, client_url, client_key, device_id; getCloudConnectionDetails
        // reads indexes 1 to 3.
        String CREATE_SERVICECLIENT_TABLE = "CREATE TABLE " + TABLE_SERVICECLIENT + "("
                + KEY_CLIENT_ID + " INTEGER PRIMARY KEY autoincrement, "
                + KEY_CLIENT_URL + " TEXT(50),"
                + KEY_CLIENT_KEY + " TEXT(50)," + KEY_DEVICEID + " TEXT(18)" + ")";
        // Timestamp comes before location, so readers take index 0 as the time and index 1 as the
        // point; shape_points below uses the same layout.
        String CREATE_TRACKING_TABLE = "CREATE TABLE " + TABLE_LOCALTRACKING + "("
                + KEY_TIMESTAMP + " TEXT(20),"
                + KEY_LOCATION + " TEXT(35)" + ")";
        // admin_id is at index 0 and the nine settings follow at indexes 1 to 9 in the order given
        // to addAdminConfiguration.
        String CREATE_ADMIN_CONFIGURATION = "CREATE TABLE " + TABLE_ADMIN_CONFIGURATION + "("
                + KEY_ADMIN_ID + " TEXT(3),"
                + KEY_WORKING_TIME + " TEXT(9)," + KEY_WORKING_DAYS + " TEXT(20)," + KEY_GPS_INTERVAL + " TEXT(3),"
                + KEY_UPLOAD_INTERVAL + " TEXT(3)," + KEY_FUNCTION_GEOLOCATE + " TEXT(3)," + KEY_FUNCTION_TRACKING + " TEXT(3),"
                + KEY_SMS_INTERVAL + " TEXT(25)," + KEY_HERE_APP_CODE + " TEXT(30)," + KEY_HERE_APP_ID + " TEXT(30)" + ")";
        // Column order is device_id, id (resource name), emp_id (territory), emp_activelast (admin
        // mobile).
        String CREATE_DEVICE_INFO = "CREATE TABLE " + TABLE_DEVICE_INFO + "("
                + KEY_DEVICE_ID + " TEXT(3),"
                + KEY_RESOURCE_NAME + " TEXT(30)," + KEY_TERRITORY + " TEXT(20)," + KEY_ADMIN_MOBILE + " TEXT(12)" + ")";
        String CREATE_SHAPE_POINTS = "CREATE TABLE " + TABLE_POINTS_FOR_SHAPE + "("
                + KEY_POINTS_TIMESTAMP + " TEXT(20),"
                + KEY_POINTS + " TEXT(35)" + ")";
        String CREATE_LICENSING_TABLE = "CREATE TABLE " + TABLE_LICENSING + "("
                + KEY_IMEINO + " TEXT(20),"
                + KEY_LICENSED + " TEXT(3)" + ")";

        // SQLiteOpenHelper runs onCreate inside a transaction on first open, so if any statement
        // fails, none of the tables is kept.
        db.execSQL(CREATE_AUTHINFO_TABLE);
        db.execSQL(CREATE_USERDETAILS_TABLE);
        db.execSQL(CREATE_SERVICECLIENT_TABLE);
        db.execSQL(CREATE_TRACKING_TABLE);
        db.execSQL(CREATE_ADMIN_CONFIGURATION);
        db.execSQL(CREATE_DEVICE_INFO);
        db.execSQL(CREATE_SHAPE_POINTS);
        db.execSQL(CREATE_LICENSING_TABLE);
    }

    /**
     Called when the database version changes; nothing is migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	}

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     *
     * This method is to create the cloud connection record
     *
     */
    public void addCloudConnectionDetails(String cloudURL, String cloudKEY, String deviceId){
        Log.e("DBHELPER ->", "Added connectionDetails");
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CLIENT_URL, cloudURL);
        values.put(KEY_CLIENT_KEY, cloudKEY);
        values.put(KEY_DEVICEID, deviceId);
        // Each call adds a new row with the next client_id rather than replacing an earlier one,
        // so callers wanting a single record delete or update instead.
        db.insert(TABLE_SERVICECLIENT, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Returns url, key and device id for each stored row in that order, skipping client_id at
     * index 0. Two rows give six strings, and no rows give an empty list.
     */
    public List<String> getCloudConnectionDetails() {
        List<String> connectionDetail = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM " + TABLE_SERVICECLIENT ;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                connectionDetail.add(cursor.getString(1));
                connectionDetail.add(cursor.getString(2));
                connectionDetail.add(cursor.getString(3));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection

        return connectionDetail;
    }

    public void updateCloudConnectionDetails(String cloudURL, String cloudKEY, String deviceId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_CLIENT_URL, cloudURL);
        values.put(KEY_CLIENT_KEY, cloudKEY);
        values.put(KEY_DEVICEID, deviceId);
        // The stored row is changed whatever its client_id, which grows each time the details are
        // deleted and added again. If no row is stored, nothing is updated and no row is added.
        db.update(TABLE_SERVICECLIENT, values, null, null);
        db.close(); // Closing database connection
    }

    public void deleteCloudConnectionDetails(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SERVICECLIENT, null, null);
        db.close(); // Closing database connection
    }

    public String addAuthInfo(String userId, String userToken){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_USERID, userId);
        values.put(KEY_USERTOKEN, userToken);
        // The row id that insert returns, which is -1 on failure, is not passed on; the method
        // returns "Success" on every path that does not throw.
        db.insert(TABLE_AUTHINFO, null, values);
        db.close(); // Closing database connection
        return "Success";
    }

    /**
     * Gives the number of authinfo rows rather than their contents, so 0 means no login is stored.
     * The database is left open.
     */
    public int getAuthenticationInfo() {
        String countQuery = "SELECT  * FROM " + TABLE_AUTHINFO;
        int count = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Flattens rows into user id and token pairs, so one stored login gives [userId, token].
     * Unlike most readers, this method does not close the database.
     */
    public List<String> getCurrentUserAuthenticationDetails() {
        List<String> authDetails = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM " + TABLE_AUTHINFO ;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                authDetails.add(cursor.getString(0));
                authDetails.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return authDetails;
    }

    /**
     * Removes every stored login, so getAuthenticationInfo returns 0 afterwards.
     */
    public void deleteAuthInfo(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_AUTHINFO, null, null);
        db.close(); // Closing database connection
    }

    /**
     * Adds the employee if it is not in the list yet, otherwise updates it;
     * in both cases the employee is set as active.
     * @emp_id
     *
     */
    public void checkForUpdate(String emp_id){
        String selectQuery = "SELECT  * FROM " + TABLE_USERDETAILS +" WHERE emp_id=?";
        SQLiteDatabase db = this.getReadableDatabase();
        // emp_id is bound as a parameter rather than spliced into the SQL. String.valueOf turns a
        // null id into the text "null".
        Cursor cursor      = db.rawQuery(selectQuery, new String[] { String.valueOf(emp_id) });
        // Zero matching rows selects the insert branch of setActiveStatus. One or more selects the
        // update, which changes every row with that emp_id.
        if(cursor.getCount()==0){
            setActiveStatus(emp_id, true);
            cursor.close();
        } else{
            setActiveStatus(emp_id,false);
            cursor.close();
        }
        db.close(); // Closing database connection
    }

    /**
     * isAdd true inserts a new row for emp_id; false updates the rows already there. Both write
     * emp_activelast FALSE, emp_status TRUE and the current time, so an employee passed here loses
     * the last-active mark until setLastAccess sets it again.
     */
    private void setActiveStatus(String emp_id, boolean isAdd){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if(isAdd){
            values.put(KEY_EMPID, emp_id);
            values.put(KEY_CONNECTEDLAST, "FALSE");
            values.put(KEY_ACTIVE, "TRUE");
            values.put(KEY_LASTMODIFIED, getCurrentTime());
            db.insert(TABLE_USERDETAILS, null, values);
        }else{
            values.put(KEY_CONNECTEDLAST, "FALSE");
            values.put(KEY_ACTIVE, "TRUE");
            values.put(KEY_LASTMODIFIED, getCurrentTime());
            db.update(TABLE_USERDETAILS, values, KEY_EMPID + "= ?", new String[] { String.valueOf(emp_id) });
        }
        db.close(); // Closing database connection
        getUserDetails();
    }
    /**
     * Setting the last employee active status as FALSE.
     * @emp_id
     */
    public String setLastAccess(String emp_id){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CONNECTEDLAST, "FALSE");
        values.put(KEY_ACTIVE, "FALSE");
        // First clears the last-active mark on every row that carries it and writes emp_status
        // FALSE on those rows too. The handle stays open because setCurrentstatus gets the same
        // cached database and closes it.
        db.update(TABLE_USERDETAILS, values, KEY_CONNECTEDLAST + "= 'TRUE'", null);
        // Example: with rows A (emp_activelast TRUE) and B (FALSE), setLastAccess(B) sets A to
        // FALSE/FALSE, then sets B to TRUE/FALSE with a new time, and returns B. If no row has the
        // given id, no row gets the mark and the result is null.
        return setCurrentstatus(emp_id);
    }
    /**
     * Setting the current last employee active status as TRUE.
     * @emp_id
     */
    private String setCurrentstatus(String emp_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_CONNECTEDLAST, "TRUE");
        values.put(KEY_ACTIVE, "FALSE");
        values.put(KEY_LASTMODIFIED, getCurrentTime());
        // Marks only the rows for emp_id as last active and stamps las_modified, then reads the
        // mark back through getUserDetails.
        db.update(TABLE_USERDETAILS, values, KEY_EMPID + "=?", new String[] { String.valueOf(emp_id) });
        db.close();
        return getUserDetails();
    }
    /**
     * Returns the employee id of the employee marked as last active.
     */
    private String getUserDetails() {
        String selectQuery = "SELECT  * FROM " + TABLE_USERDETAILS +" WHERE " + KEY_CONNECTEDLAST + "='TRUE'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        String emp_id= null;
        // When several rows carry the mark, the loop keeps overwriting emp_id, so the last row the
        // cursor returns wins. With no marked row the result stays null. The database is not
        // closed here.
        if (cursor.moveToFirst()) {
            do {
                emp_id = cursor.getString(1);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return emp_id;
    }

    /**
     * Returns emp_id (index 1) of every userdetails row in cursor order. An emp_id inserted more
     * than once appears more than once.
     */
    public List<String> getAllUsers(){
        List<String> users = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM " + TABLE_USERDETAILS ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                users.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        return users;
    }

    public List<String> getLastThreeEmployeeLogined() {
        List<String> users = new ArrayList<String>();
        // Sorts on the las_modified text, which getCurrentTime writes year first down to the
        // second, so the newest three entries come first. A table with fewer rows gives a shorter
        // list.
        String selectQuery = "SELECT * FROM " + TABLE_USERDETAILS +" ORDER BY " + KEY_LASTMODIFIED +" DESC LIMIT 3" ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                users.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection

        return users;
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     *
     * This method is to create AdminConfiguration record
     *
     */

    public void addAdminConfiguration(List<String>configValues){
        Log.e("DBHELPER ->", "Added adminConfiguration");
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // admin_id is always "1", which is the key updateAdminConfiguration matches. configValues
        // needs at least nine entries in the column order of onCreate, from working_hours to
        // here_appId, or get throws IndexOutOfBoundsException.
        values.put(KEY_ADMIN_ID, "1");
        values.put(KEY_WORKING_TIME, configValues.get(0));
        values.put(KEY_WORKING_DAYS, configValues.get(1));
        values.put(KEY_GPS_INTERVAL, configValues.get(2));
        values.put(KEY_UPLOAD_INTERVAL, configValues.get(3));
        values.put(KEY_FUNCTION_GEOLOCATE, configValues.get(4));
        values.put(KEY_FUNCTION_TRACKING, configValues.get(5));
        values.put(KEY_SMS_INTERVAL, configValues.get(6));
        values.put(KEY_HERE_APP_CODE, configValues.get(7));
        values.put(KEY_HERE_APP_ID, configValues.get(8));
        // Calling this again adds another row with admin_id "1" rather than replacing the first
        // one; removeOldConfiguration clears them all.
        db.insert(TABLE_ADMIN_CONFIGURATION, null, values);
        db.close(); // Closing database connection
    }

    public void updateAdminConfiguration(List<String>configurationValues){
        Log.e("DataBaseHelper", "Update Admin info");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_WORKING_TIME, configurationValues.get(0));
        values.put(KEY_WORKING_DAYS, configurationValues.get(1));
        values.put(KEY_GPS_INTERVAL, configurationValues.get(2));
        values.put(KEY_UPLOAD_INTERVAL, configurationValues.get(3));
        values.put(KEY_FUNCTION_GEOLOCATE, configurationValues.get(4));
        values.put(KEY_FUNCTION_TRACKING, configurationValues.get(5));
        values.put(KEY_SMS_INTERVAL, configurationValues.get(6));
        values.put(KEY_HERE_APP_CODE, configurationValues.get(7));
        values.put(KEY_HERE_APP_ID, configurationValues.get(8));
        // Uses the same nine-entry order as addAdminConfiguration and changes every row with
        // admin_id "1". With no row stored, nothing is written.
        db.update(TABLE_ADMIN_CONFIGURATION, values, "admin_id = ?", new String[] { "1" });
        db.close(); // Closing database connection
    }

    public void removeOldConfiguration(){
        // The delete runs on the handle from getReadableDatabase, which SQLiteOpenHelper returns
        // writable unless it cannot open the database for writing.
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("Delete from " + TABLE_ADMIN_CONFIGURATION);
        db.close(); // Closing database connection
        Log.e("DataBaseHelper", "Delete Table admin configuration");
    }

    /**
     * indexValue is the column position: 0 is admin_id, then 1 working_hours through 9 here_appId.
     * With several rows the value from the last row read is kept. With no rows, or a null column,
     * the result is null. An index outside 0 to 9 makes getString throw.
     */
    public String getColumnFromAdminConfig(int indexValue) {
        String selectQuery = "SELECT * FROM " + TABLE_ADMIN_CONFIGURATION ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        String columnValue= null;
        if (cursor.moveToFirst()) {
            do {
                columnValue = cursor.getString(indexValue);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        return columnValue;
    }
    public List<String> getadminConfigDetails() {
        Log.e("DBHelper", "Get adminConfig Details");
        List<String> configDetails = new ArrayList<String>();
        String selectQuery = "SELECT * FROM " + TABLE_ADMIN_CONFIGURATION ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Reads columns 1 to 9 and skips admin_id, so list index i holds column i+1.
                // Because add(i, ...) inserts rather than appends, each later row's nine values go
                // in front: rows A then B give B's nine values followed by A's, so indexes 0 to 8
                // hold the last row read.
                configDetails.add(0, cursor.getString(1));
                configDetails.add(1, cursor.getString(2));
                configDetails.add(2, cursor.getString(3));
                configDetails.add(3, cursor.getString(4));
                configDetails.add(4, cursor.getString(5));
                configDetails.add(5, cursor.getString(6));
                configDetails.add(6, cursor.getString(7));
                configDetails.add(7, cursor.getString(8));
                configDetails.add(8, cursor.getString(9));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        return configDetails;
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     *
     * This method is to create deviceInfo record
     * @param territory,resourceName,adminMobile
     */
    public void addDeviceInfo(String resourceName, String territory, String adminMobile) {
        Log.e("DataBaseHelper", "Add device info");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // device_id is fixed at "1" so that updateDeviceInfo can find the row. Repeated calls add
        // more rows with that same id.
        values.put(KEY_DEVICE_ID, "1");
        values.put(KEY_RESOURCE_NAME, resourceName);
        values.put(KEY_TERRITORY, territory);
        values.put(KEY_ADMIN_MOBILE, adminMobile);
        db.insert(TABLE_DEVICE_INFO, null, values);

        db.close(); // Closing database connection
    }
    /**
     * update the employee details-device info
     *
     */
    public void updateDeviceInfo(List<String> deviceInfo){
        Log.e("DataBaseHelper", "Update Device Info");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // deviceInfo needs resource name, territory and admin mobile at indexes 0 to 2, the same
        // order as addDeviceInfo's parameters. Every row with device_id "1" is changed.
        values.put(KEY_RESOURCE_NAME, deviceInfo.get(0));
        values.put(KEY_TERRITORY, deviceInfo.get(1));
        values.put(KEY_ADMIN_MOBILE, deviceInfo.get(2));
        db.update(TABLE_DEVICE_INFO, values, "device_id = ?", new String[] { "1" });

        db.close(); // Closing database connection
    }

    /**
     * Returns the resource name and the admin mobile of each device info row.
     *
     */
    public List<String> getDeviceInfo() {
        List<String> deviceDetail = new ArrayList<String>();
        String selectQuery = "SELECT * FROM " + TABLE_DEVICE_INFO ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Index 1 is the resource name column (id) and index 3 is the admin mobile column
                // (emp_activelast). Territory at index 2 is skipped, so each row adds two entries.
                deviceDetail.add(cursor.getString(1));
                deviceDetail.add(cursor.getString(3));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        return deviceDetail;
    }

    /**
     * Works like getDeviceInfo but keeps territory, giving resource name, territory and admin
     * mobile for each row.
     */
    public List<String> getAllDeviceInfo() {
        List<String> deviceDetail = new ArrayList<String>();
        String selectQuery = "SELECT * FROM " + TABLE_DEVICE_INFO ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                deviceDetail.add(cursor.getString(1));
                deviceDetail.add(cursor.getString(2));
                deviceDetail.add(cursor.getString(3));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        return deviceDetail;
    }

    public void removeDeviceInfo(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Removes every device_info row, so addDeviceInfo has to run again before updateDeviceInfo
        // has a row to change.
        db.execSQL("delete from "+ TABLE_DEVICE_INFO);
        db.close(); // Closing database connection
        Log.e("DataBaseHelper", "Delete Table deviceInfo");
    }

    /**
     * Stores a tracked location locally with the current timestamp.
     *@param location
     *
     */
    public void addTrackingDetails(String location){
        Log.e("DBHELPER ->", "Added LocationDetails");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The time comes from setTimeStamp, so it starts with the yyyy-MM-dd date of the call.
        values.put(KEY_TIMESTAMP, setTimeStamp());
        values.put(KEY_LOCATION, location);
        db.insert(TABLE_LOCALTRACKING, null, values);
        db.close(); // Closing database connection
    }
    /**
     * Returns the locally tracked timestamps and points.
     *
     */
    public HashMap< String,List<String>> getLocalTrackedDetails(){
        List<String> points = new ArrayList<String>();
        List<String> timeStamp = new ArrayList<String>();
        HashMap<String,List<String>> trackedDetail = new HashMap<String,List<String>>();
        String selectQuery = "SELECT * FROM " + TABLE_LOCALTRACKING ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Both lists are filled in the same loop, so TimeStamp.get(i) belongs with
                // Points.get(i).
                timeStamp.add(cursor.getString(0));
                points.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        // An empty table still yields both keys, each holding an empty list.
        trackedDetail.put("TimeStamp", timeStamp);
        trackedDetail.put("Points", points);
        return trackedDetail;
    }

    public int getLocalTrackedPointsCount(){
        String countQuery = "SELECT  * FROM " + TABLE_LOCALTRACKING;
        // Counts rows by running a full select and reading the cursor count. The database is not
        // closed afterwards.
        Cursor cursor = this.getReadableDatabase().rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;
    }

    public void deleteUpdatedTrackedPoints(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Deletes every tracking_local row, including any added after getLocalTrackedDetails was
        // read.
        db.execSQL("delete from "+ TABLE_LOCALTRACKING);
        db.close(); // Closing database connection
        Log.e("DataBaseHelper", "Delete Table updated points");
    }

    /**
     * Stores a shape point locally with the current timestamp.
     *@param location
     *
     */
    public void addPointsToLocal(String location){
        Log.e("DBHELPER ->", "Added Points to Local");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_POINTS_TIMESTAMP, setTimeStamp());
        values.put(KEY_POINTS, location);
        db.insert(TABLE_POINTS_FOR_SHAPE, null, values);
        db.close(); // Closing database connection
    }

    public void deleteUpdatedShapePointsByDate(String referenceDate){
        SQLiteDatabase db = this.getReadableDatabase();
        // referenceDate + "%" is bound as a LIKE pattern, so passing a yyyy-MM-dd date deletes
        // every shape point stamped on that day.
        db.execSQL("delete from "+ TABLE_POINTS_FOR_SHAPE + " WHERE " + KEY_POINTS_TIMESTAMP + " like ?", new Object[] { referenceDate + "%" });
        db.close(); // Closing database connection
        Log.e("DataBaseHelper", "Delete Table updated shape points");
    }

    public HashMap< String,List<String>> getLocalTrackedPointsForshape(String refDate){
        List<String> points = new ArrayList<String>();
        List<String> timeStamp = new ArrayList<String>();
        HashMap<String,List<String>> trackedDetail = new HashMap<String,List<String>>();
        String selectQuery = "SELECT  * FROM " + TABLE_POINTS_FOR_SHAPE + " WHERE " + KEY_POINTS_TIMESTAMP + " like ?" ;
        SQLiteDatabase db = this.getReadableDatabase();
        // Uses the same prefix match as deleteUpdatedShapePointsByDate, so reading and then
        // deleting with the same date covers the same rows, apart from points added in between.
        // The result keys and the pairing by index follow getLocalTrackedDetails.
        Cursor cursor = db.rawQuery(selectQuery, new String[] { refDate + "%" });
        if (cursor.moveToFirst()) {
            do {
                timeStamp.add(cursor.getString(0));
                points.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        trackedDetail.put("TimeStamp", timeStamp);
        trackedDetail.put("Points", points);
        return trackedDetail;
    }

    public int getPointsCountForShape() {
        String countQuery = "SELECT  * FROM " + TABLE_POINTS_FOR_SHAPE;
        // Counts shape points across all dates. The database is left open.
        Cursor cursor = this.getReadableDatabase().rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public String getFirstRowDateOfShapes(){
        // For timestamps in setTimeStamp's zero-padded form, text order matches time order, so ASC
        // LIMIT 1 finds the oldest point. The result is that point's date part, or null for an
        // empty table.
        String selectQuery = "SELECT * FROM " +TABLE_POINTS_FOR_SHAPE + " ORDER BY " + KEY_POINTS_TIMESTAMP + " ASC LIMIT 1" ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        String dateValue= null;
        if (cursor.moveToFirst()) {
            do {
                dateValue = getParsedDateForMatching(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        return dateValue;
    }
    public String getLastRowDateOfShapes(){
        // Uses the same query as getFirstRowDateOfShapes but sorts DESC, so it gives the date of
        // the newest shape point, or null for an empty table.
        String selectQuery = "SELECT * FROM " +TABLE_POINTS_FOR_SHAPE + " ORDER BY " + KEY_POINTS_TIMESTAMP + " DESC LIMIT 1" ;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        String dateValue= null;
        if (cursor.moveToFirst()) {
            do {
                dateValue = getParsedDateForMatching(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close(); // Closing database connection
        return dateValue;
    }
    private String getParsedDateForMatching(String dateValue){
        // Keeps characters 0 to 9, the yyyy-MM-dd part of the stored timestamp. A value shorter
        // than ten characters makes substring throw, and a null value throws NullPointerException.
        String parsedDate = dateValue.substring(0, 10);
        return parsedDate;
    }

    private String setTimeStamp(){
        // The date comes first so the prefix queries and ordering above work; T and Z are quoted
        // literals in the pattern.
        String pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        String  timeStamp = simpleDateFormat.format(new Date());
        return timeStamp;
    }

    private String getCurrentTime(){
        // Used only for las_modified. Its form, with a space between date and time, differs from
        // setTimeStamp's, and the two kinds of value are not compared with each other anywhere in
        // this class.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Returns the licensing row count, not a boolean: 0 means no licence is stored, and each
     * addLicensing call raises the count by one.
     */
    public int isLicensed() {
        String countQuery = "SELECT  * FROM " + TABLE_LICENSING;
        Cursor cursor = this.getReadableDatabase().rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void addLicensing(String imeino){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_IMEINO, imeino);
        // Each call stores the IMEI with licensed "YES" as a new row, so adding the same IMEI
        // twice gives two rows.
        values.put(KEY_LICENSED, "YES");
        db.insert(TABLE_LICENSING, null, values);
        db.close(); // Closing database connection
    }

}
