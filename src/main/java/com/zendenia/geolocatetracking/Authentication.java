/*
 * Runs the login screen that connects this device to a mobile service backend, checks its licence,
 * and then opens the customer list. A login tap either reads the stored URL, key and device id
 * from the local database, or asks for them through a registration dialog and a
 * connection-settings dialog. The stored values build the static MobileServiceClient, and a
 * network check follows. A first login then reads the single admin_config row, counts device_info
 * rows against the purchased licences, inserts this device and raises the used count. Both first
 * and returning logins end in loadCustomerListPage, which saves the session and user, prepares the
 * customer sync table, reloads admin settings and device info, starts or stops TrackingService,
 * and opens CustomerListActivity. The isInvalidConnectionSettings flag and the adminConfigDetail
 * list are shared between these asynchronous callbacks and the dialogs.
 */
package com.zendenia.geolocatetracking;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendenia.geolocatetracking.serviceUtils.AdminConfig;
import com.zendenia.geolocatetracking.serviceUtils.DeviceInfo;
import com.zendenia.geolocatetracking.services.TrackingService;
import com.zendenia.geolocatetracking.services.UploadShapesService;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;
import com.microsoft.windowsazure.mobileservices.authentication.MobileServiceUser;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.TableQueryCallback;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandlerException;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Activity which displays a login screen to the user.
 */
public class Authentication extends Activity {

	/**
	 * Shared preference settings for Authentication page
	 */
	public static final String SHAREDPREFFILE = "temp";
	/**
	 * Keys inside the SHAREDPREFFILE preferences where saveUserDetailsInSharedPref writes the user
	 * id and token; logOutFromCloud clears the whole file, not just these keys.
	 */
	public static final String USERIDPREF = "uid";
	public static final String TOKENPREF = "tkn";
	private static final String TAG = "Authentication";
	/**
	 * Shared preference settings for Token service
	 */
	 public static final String TOKENSETTINGS = "tokensetting";
	 /**
	  * Flag inside the TOKENSETTINGS preferences that every completed login resets to false
	  * through resetTokenSettingsInSharedPref.
	  */
	 public static final String TOKENDELETED = "tokendeleted";

	/**
	 * Mobile Service Client reference
	 */
	public static MobileServiceClient cloudServiceClient;

	/**
	 * Passed with PushHandler to NotificationsManager.handleNotifications each time a client is
	 * built.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private Query queryToListByUser;

	private Resources resources;
	/**
	 * Holds ErrorCodes.properties; dialog messages are looked up by string keys such as "101" and
	 * "108".
	 */
	private Properties propertiesFile;
	public static final String CLOUDSERVICE_ERRORMESSAGE = "Logging in with the selected authentication provider is not enabled";
	public static final String USERCANCEL_LOGINOPERATION_ERROR_MESSAGE = "User Canceled";
	EditText employeeIdEditText;
	Button loginButton;

	private AssetManager applicationAssetManager;
	/**
	 * Holds DBColumnNames.properties, which supplies the customer table name and its
	 * comma-separated column list for the local sync store.
	 */
	private Properties dbResources;
	private ProgressDialog loadingBarDialog;
	DataBaseHelper dbHelper ;
	UserSessionManager sessionManager ;
	Globals globalContext ;
	private Bundle bundle;
	/**
	 * These three fields are filled by loadConnectionDetails in stored order (URL, key, device id)
	 * and also prefill the connection-settings dialog.
	 */
	public String applicationUrl = null;
	public String applicationKey = null;
	public String deviceId = null;
	InputStream inputStream = null;
	/**
	 * Set when the stored URL cannot build a client; while true, the OK button of
	 * createAndShowDialog reopens the connection dialog, and Save updates the stored row instead
	 * of adding one.
	 */
	boolean isInvalidConnectionSettings = false;
	/**
	 * Both lists hold the admin_config fields at fixed indexes 0 to 10; updateLicenseCount reads
	 * adminConfigDetail, so appLicenseDetails must fill it first.
	 */
	List<String> configDetail;
	List<String> adminConfigDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Helpers and assets are set up before any listener can fire, because the click path reads
		// propertiesFile and dbHelper.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		
		//Object creation for required class
		dbHelper = new DataBaseHelper(this);
		sessionManager = new UserSessionManager(getApplicationContext());
		globalContext = (Globals) getApplication();
		bundle = getIntent().getExtras();

		// Must run before any error dialog, since those dialogs take their text from
		// propertiesFile.
		loadResourceFile();

		employeeIdEditText = (EditText) findViewById(R.id.empId);
		loginButton = (Button) findViewById(R.id.btn_login);
		// The button stays disabled and grey until the text watcher sees a non-empty employee id.
		loginButton.setEnabled(false);
		loginButton.setBackgroundColor(Color.GRAY);
		loadingBarDialog = new ProgressDialog(this);
		loadingBarDialog.setMessage("Loading..Please wait");

		//Clean Cookies
		if (bundle != null && "true".equalsIgnoreCase(bundle.getString("LOGOUT"))) {
			// A "LOGOUT" extra equal to "true" (any case) wipes the saved user preferences and
			// WebView cookies before the screen is used again.
			logOutFromCloud();
		}
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Stored connection details decide the path: with them, the login goes straight to
				// the cloud; without them, the user is first asked to register or enter settings.
				if (isConnectionDetailsAvailable()) {
					loadingBarDialog.show();
					// A non-zero isLicensed result marks a returning login, which skips licence
					// counting. A zero result removes the stored connection details, so the next
					// tap starts registration again.
					if(dbHelper.isLicensed() != 0){
						
						globalContext.setIsFirstTimeLogin(false);
						loadAllApplicationSettings();
						
					}else{
						ClearAllCookies();
						dbHelper.deleteCloudConnectionDetails();
						createAndShowDialog("License limit exceed.. Contact Acme Geo for further licensing", "License Exceed");
					}
				}
				else {
					// Marking a first login makes initiateToListPage run the licence check once
					// connection details are saved from the dialogs.
					globalContext.setIsFirstTimeLogin(true);
					isApplicationRegistered() ;
				}
			}
		});

		employeeIdEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String empID = employeeIdEditText.getText().toString();
				// The literal text "null" is treated like an empty field.
				if (empID.equals("null") || empID.equals("")) {
					loginButton.setEnabled(false);
					loginButton.setBackgroundColor(Color.GRAY);
				} else {
					loginButton.setEnabled(true);
					loginButton.setBackgroundColor(Color.parseColor("#3399cc"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Order matters: loadConnectionDetails fills the fields that loadCloudServiceClient reads, and
	 * authentication is skipped when the client could not be built.
	 */
	private void loadAllApplicationSettings() {
		loadConnectionDetails();
		loadCloudServiceClient();
		if (!isInvalidConnectionSettings) {
			initiateAuthentication();
		}
	}

	private void loadResourceFile() {
		resources = getResources();
		propertiesFile = new Properties();
		dbResources = new Properties();
		applicationAssetManager = resources.getAssets();
		try {
			// Both property files share one stream field; if the first open fails, the second file
			// is never loaded and the cause's message is shown in an alert.
			inputStream = applicationAssetManager.open("DBColumnNames.properties");
			dbResources.load(inputStream);
			inputStream.close();
			inputStream = applicationAssetManager.open("ErrorCodes.properties");
			propertiesFile.load(inputStream);
			inputStream.close();
		} catch (IOException e) {
			showExceptionInAlert(e, "Error Code NotLoad");
		}
	}

	private boolean isConnectionDetailsAvailable() {
		// Any stored row counts as available; its contents are not checked here.
		return dbHelper.getCloudConnectionDetails().size() != 0 ;
	}

	private void loadConnectionDetails() {
		List<String> connectionDetail = dbHelper.getCloudConnectionDetails();
		// Indexes 0, 1 and 2 must match the argument order of addCloudConnectionDetails and
		// updateCloudConnectionDetails (URL, key, device id); a shorter list throws
		// IndexOutOfBoundsException.
		applicationUrl = connectionDetail.get(0);
		applicationKey = connectionDetail.get(1);
		deviceId = connectionDetail.get(2);
	}

	private void loadCloudServiceClient() {
		Log.e(TAG, " URL -> " + applicationUrl);
		Log.e(TAG, " IMEI -> " + deviceId);
		try {
			// The client lives in a static field and is handed to Globals later in
			// loadCustomerListPage. A malformed URL sets the invalid flag, so the error dialog's
			// OK reopens the settings dialog.
			cloudServiceClient = new MobileServiceClient(applicationUrl, applicationKey, this);
			Log.e(TAG, "MobileServiceClient : "+ cloudServiceClient);
			NotificationsManager.handleNotifications(this, SENDER_ID, PushHandler.class);
		} catch (MalformedURLException e) {
			isInvalidConnectionSettings = true;
			loadingBarDialog.dismiss();
			createAndShowDialog(propertiesFile.getProperty("108"), "Error");
		}
	}

	private void initiateAuthentication() {
		// Only checks that an active network exists; getActiveNetworkInfo returns null when there
		// is none, which leads to the alert keyed "101".
		if (isNetworkActive()) {
			// Login user based on employee name given
			initiateToListPage();
		} else {
			loadingBarDialog.dismiss();
			createAndShowDialog(propertiesFile.getProperty("101"), "Alert");
		}
	}

	private boolean isNetworkActive() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return (networkInfo != null);
	}

	private void initiateToListPage(){
		// A first login goes through the licence check; a returning login goes straight to the
		// customer-list setup.
		if(globalContext.isFirstTimeLogin()){
			loadingBarDialog.dismiss();
			// The progress dialog is closed here because the licence check ends in its own dialogs
			// or in loadCustomerListPage.
			appLicenseDetails();
		}else{
			loadCustomerListPage();
		}
	}
	
	private void loadCustomerListPage(){
		// initiatebackgroundService only starts an asynchronous admin_config query, so the
		// session, user and sync-table steps below run before its callback opens the customer
		// list.
		loadingBarDialog.dismiss();
		initiatebackgroundService();
		resetTokenSettingsInSharedPref();
		sessionManager.createUserLoginSession(employeeIdEditText.getText().toString());
		dbHelper.checkForUpdate(employeeIdEditText.getText().toString());
		// The current user's id and token are written both to preferences and to the local
		// database.
		saveUserDetailsInSharedPref(cloudServiceClient.getCurrentUser());
		saveUserDetailsInDB(cloudServiceClient.getCurrentUser());
		globalContext.setCloudServiceClient(cloudServiceClient);
		globalContext.setLocalSyncTable(initiateCustomerSyncTable());
	}

	private MobileServiceSyncTable<CustomerInfo> initiateCustomerSyncTable() {
		String customerTable = dbResources.getProperty("CustomerTableName");
		// The local SQLite store is named after the customer table and opened at schema version 1
		// with no cursor factory.
		SQLiteLocalStore customerLocalStore = new SQLiteLocalStore(cloudServiceClient.getContext(), customerTable, null, 1);
		Map<String, ColumnDataType> tableDefinition = new Hashtable<String, ColumnDataType>();
		// Every column is typed String and names are not trimmed; for example, "id, name" defines
		// the columns "id" and " name".
		for (String column : dbResources.getProperty("CustomerColumns").split(",")) {
			tableDefinition.put(column, ColumnDataType.String);
		}
		try {
			customerLocalStore.defineTable(customerTable, tableDefinition);
			// get() blocks until the sync context is initialised with the conflict handler below;
			// on failure an alert is shown, but a sync table is still returned.
			cloudServiceClient.getSyncContext().initialize(customerLocalStore, new ConflictResolvingHandlerOnSync()).get();
		} catch (Exception e) {
			showExceptionInAlert(e, "Error");
		}
		return cloudServiceClient.getSyncTable(customerTable, CustomerInfo.class);
	}
	
	private void appLicenseDetails() {
		// Reads the admin_config row with id 1 for the first-login licence check.
		MobileServiceTable<AdminConfig> adminConfigTable = cloudServiceClient.getTable("admin_config", AdminConfig.class);

		adminConfigTable.where().field("id").eq(1).execute(new TableQueryCallback<AdminConfig>() {
			@Override
			public void onCompleted(List<AdminConfig> result, int count, Exception exception, ServiceFilterResponse response) {
				if (exception == null) {
					if (count != 0) {
						adminConfigDetail = new ArrayList<String>();
						// add(index, value) on a new list appends in order; if several rows came
						// back, each later row is inserted at the front, so indexes 0 to 10 end up
						// holding the last row.
						for (AdminConfig p : result) {
							adminConfigDetail.add(0,p.getWorkingHours());
							adminConfigDetail.add(1,p.getNonWorkDays());
							adminConfigDetail.add(2,p.getGpsInterval());
							adminConfigDetail.add(3,p.getUploadInterval());
							adminConfigDetail.add(4,p.getGeolocateFunc());
							adminConfigDetail.add(5,p.getTrackingFunc());
							adminConfigDetail.add(6,p.getSmsInterval());
							adminConfigDetail.add(7,p.getAppCode());
							adminConfigDetail.add(8,p.getAppId());
							adminConfigDetail.add(9,p.getLicensePurchased());
							adminConfigDetail.add(10,p.getLicenseUsed());
							Log.e(TAG, "Lic Pur : " + p.getLicensePurchased()+ " , Lic Used : " + p.getLicenseUsed());
						}
						// Index 9 is the purchased-licence count; getDeviceInfoFromCloud parses it
						// with Integer.parseInt, so a non-numeric value throws
						// NumberFormatException.
						getDeviceInfoFromCloud(adminConfigDetail.get(9));
					} else {
						// Zero rows shows the network-failure dialog; when the query reports an
						// exception, this callback does nothing further.
						networkErrorDialog();	
					}
				}
			}
		});
	}
	
	private void triggerCustomerListPage(String isGeolocateFunc) {
		Intent i = new Intent(getApplicationContext(), CustomerListActivity.class);  
		// CLEAR_TOP and NEW_TASK are both needed: the activity is started from the application
		// context, which requires NEW_TASK. finish() removes the login screen from the back stack.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// CustomerListActivity receives SYNC="YES" and the geolocate flag from admin_config in
		// FUNC.
		i.putExtra("SYNC", "YES");
		i.putExtra("FUNC", isGeolocateFunc);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

	private void resetTokenSettingsInSharedPref() {
		// Setting in shared preferences for the token generation service.
		SharedPreferences prefs = getSharedPreferences(TOKENSETTINGS,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// commit() writes synchronously, so the flag is stored before the next steps run.
		editor.putBoolean(TOKENDELETED, false);
		editor.commit();
	}

	private void saveUserDetailsInSharedPref(MobileServiceUser user) {
		SharedPreferences prefs = getSharedPreferences(SHAREDPREFFILE,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USERIDPREF, user.getUserId());
		editor.putString(TOKENPREF, user.getAuthenticationToken());
		editor.commit();
	}

	private void saveUserDetailsInDB(MobileServiceUser user) {
		dbHelper.addAuthInfo(user.getUserId().toString(), user.getAuthenticationToken().toString());
	}
	
	private void scheduleTokenUpdate() {
		Long tokenValidityTime = new GregorianCalendar().getTimeInMillis() + (1000 * 90);
		Intent alarmReceiver = new Intent(this, ServiceSchedular.class);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, tokenValidityTime, PendingIntent.getBroadcast(this, 1, alarmReceiver, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public void logOutFromCloud() {
		SharedPreferences pref = getSharedPreferences(SHAREDPREFFILE, Context.MODE_PRIVATE);
		// Clears every key in the user preferences file, then the cookies.
		pref.edit().clear().commit();
		ClearAllCookies();
	}

	public void ClearAllCookies() {
		// The CookieSyncManager instance is created before CookieManager is used; removeAllCookie
		// then drops every WebView cookie.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	private void createAndShowDialog(String message, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Every OK press reopens the connection dialog while the invalid-settings
						// flag is set, whatever the dialog was about.
						if (isInvalidConnectionSettings) {
							connectionDetailsRegisterDialog();
						}
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showExceptionInAlert(Exception exception, String title) {
		Throwable ex = exception;
		// Only one level of cause is unwrapped, and the message shown may be null.
		if (exception.getCause() != null) {
			ex = exception.getCause();
		}
		createAndShowDialog(ex.getMessage(), title);
	}

	private void isApplicationRegistered(){
		// Offers three buttons: Cancel just closes, Skip goes to the connection dialog, and
		// Register calls registerApplication and opens a mail chooser to the fixed address.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Authentication.this).setTitle("Geo Tracking");
		FrameLayout frameView = new FrameLayout(Authentication.this);
		alertBuilder.setView(frameView);
		alertBuilder.setCancelable(false);
		final LayoutInflater layoutInflater = LayoutInflater.from(Authentication.this);
		final View dialoglayout = layoutInflater.inflate(R.layout.app_register, frameView);
		alertBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		alertBuilder.setNeutralButton("Skip", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					connectionDetailsRegisterDialog();
				}
			});
		alertBuilder.setPositiveButton("Register",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
					registerApplication();
					sendEmail("registration@vendor.example");
				}
			});
			
		final AlertDialog alertDialog = alertBuilder.create();
	    alertDialog.show();	
	}
	
	private void connectionDetailsRegisterDialog(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(Authentication.this).setTitle("Connection Settings");
		final FrameLayout frameView = new FrameLayout(Authentication.this);
		builder.setView(frameView);
		builder.setCancelable(false);
		
		final LayoutInflater layoutInflater = LayoutInflater.from(Authentication.this);
		final View dialoglayout = layoutInflater.inflate(R.layout.registration_dialog, frameView);
			
		final EditText appURL = (EditText) dialoglayout.findViewById(R.id.appURL);
		final EditText appKEY = (EditText) dialoglayout.findViewById(R.id.appKEY);
		final TextView alertText = (TextView) dialoglayout.findViewById(R.id.textView_alert);
		
		// Prefilled with the current fields; on a first run these are null and the boxes show
		// empty.
		appURL.setText(applicationUrl);
		appKEY.setText(applicationKey);
		alertText.setVisibility(View.INVISIBLE);
		
	    // A placeholder listener is needed so the positive button is created; its real handler is
	    // attached after show().
	    builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
	    
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();	
			 }
		 });
	    
	    final AlertDialog alertDialog = builder.create();
	    // show() must come before getButton, which returns null until the dialog's buttons exist.
	    alertDialog.show();
	    // Replace the default handler so the dialog stays open while the input is invalid
	    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Whitespace-only input counts as empty; the warning becomes visible and the
            	// dialog stays open.
            	if(isEmpty(appURL) || isEmpty(appKEY)){
            		alertText.setVisibility(View.VISIBLE);
            	}else{
					// After a malformed-URL failure a row already exists, so it is updated;
					// otherwise a new row is added. Both calls store this device's telephony id.
					if(isInvalidConnectionSettings) {
						dbHelper.updateCloudConnectionDetails(appURL.getText().toString(), appKEY.getText().toString(), getDeviceID());
					}else {
        			    dbHelper.addCloudConnectionDetails(appURL.getText().toString(), appKEY.getText().toString(), getDeviceID());
					}
        			// The flag is cleared before retrying, so a new malformed URL sets it again in
        			// loadCloudServiceClient.
        			isInvalidConnectionSettings = false;
        			loadAllApplicationSettings();
        			alertDialog.dismiss();
            	}
            }
        });
	}
	
	private void registerApplication(){
		// Only logs the count when more than one device account exists; getEmailId queries
		// AccountManager each time it is called.
		if(getEmailId().size() > 1){
		 Log.e(TAG, "Mail id size : "+ getEmailId().size());
		}
	}
	
	private List<String> getEmailId() {
		AccountManager accountManager = AccountManager.get(Authentication.this);
        Account[] accounts = accountManager.getAccounts();
        List<String> accountName = new ArrayList<String>();
        for (Account account : accounts) {
            accountName.add(account.name);
            Log.e("Account","Name "+account.name);
        }
        
        return accountName;
    }
	
	private void sendEmail(String address){
		Log.e(TAG, "Send Mail to -> " + address);
		// An empty address shows a toast instead of opening the chooser.
		if (!address.equalsIgnoreCase("")) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			// The chooser lists apps that accept ACTION_SEND with this MIME type.
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { address });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Test");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I need to register with Acme Geo");
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} else {
			Toast.makeText(getApplicationContext(), "Please enter an email address..", Toast.LENGTH_LONG).show();
		}
	}
	
	private boolean isEmpty(EditText etText) {
	    // Leading and trailing spaces are trimmed before the length test.
	    if (etText.getText().toString().trim().length() > 0)
	        return false;
	    else
	        return true;
	}
	
	 /**
	  * Sync handler that resolves precondition-failed conflicts by taking the server's copy of the
	  * item. Any other failure is rethrown as MobileServiceSyncHandlerException.
	  */
	 private class ConflictResolvingHandlerOnSync implements MobileServiceSyncHandler{
		@Override
		public JsonObject executeTableOperation(RemoteTableOperationProcessor processor,TableOperation operation) throws MobileServiceSyncHandlerException{
			
			JsonObject result = null;
			MobileServicePreconditionFailedExceptionJson exception = null;
			
			try{
				result = operation.accept(processor);
			}catch(MobileServicePreconditionFailedExceptionJson preconditionEx){
				exception = preconditionEx;
			}catch(Throwable e){
				// The conflict can arrive directly or wrapped as the cause of another Throwable,
				// such as an ExecutionException from a future; only one level of cause is checked.
				if(!(e.getCause() instanceof MobileServicePreconditionFailedExceptionJson)){
					throw new MobileServiceSyncHandlerException(e);
				}
			 	exception = (MobileServicePreconditionFailedExceptionJson) e.getCause();
			}
			
			if(exception != null){
				JsonObject serverItem = exception.getValue();
				// If the conflict carries no server item, the item is fetched by table name and
				// item id with a blocking get(); a failed lookup aborts the operation.
				if(serverItem == null){
					// Fetch the server item when the conflict carries none
					Log.e(TAG, "SERVERITEM NULL");
					try{
						MobileServiceJsonTable table = cloudServiceClient.getTable(operation.getTableName());
							
						ListenableFuture<JsonObject> lookupFuture = table.lookUp(operation.getItemId());
							
						serverItem = lookupFuture.get();
					}catch(Exception lookupException){
						Log.e(TAG, "SERVERITEM EXCEPTION"+ lookupException.getMessage().toString());
						throw new MobileServiceSyncHandlerException(lookupException);
					}	
				}
								
				// The server's item replaces the local result, so in a conflict the server version
				// wins.
				result =serverItem;
			}
			return result;	
		}
		
		@Override
		public void onPushComplete(MobileServicePushCompletionResult result)throws MobileServiceSyncHandlerException{
			// Push completion is only logged.
			Log.e(TAG,"PUSH COMPLETE"+result.toString());
		}
	}
	 
	 private void initiatebackgroundService(){
		 setAdminConfigurationForService();
	 }
	 
	 private void setAdminConfigurationForService(){
		    // The local configuration is removed before the fetch, so each login stores a fresh
		    // copy from admin_config row 1.
		    dbHelper.removeOldConfiguration();
		    MobileServiceTable<AdminConfig> adminTable = cloudServiceClient.getTable("admin_config", AdminConfig.class);
		    
		    adminTable.where().field("id").eq(1).execute(new TableQueryCallback<AdminConfig>() {
				@Override
				public void onCompleted(List<AdminConfig> result, int count, Exception exception, ServiceFilterResponse response) {
					String isTracking = "", isGeolocate = "";
					if (exception == null) {
						if(count != 0){
							configDetail = new ArrayList<String>();
							for (AdminConfig p : result) {
								configDetail.add(0,p.getWorkingHours());
								configDetail.add(1,p.getNonWorkDays());
								configDetail.add(2,p.getGpsInterval());
								configDetail.add(3,p.getUploadInterval());
								configDetail.add(4,p.getGeolocateFunc());
								configDetail.add(5,p.getTrackingFunc());
								configDetail.add(6,p.getSmsInterval());
								configDetail.add(7,p.getAppCode());
								configDetail.add(8,p.getAppId());
								configDetail.add(9,p.getLicensePurchased());
								configDetail.add(10,p.getLicenseUsed());
								isTracking =  p.getTrackingFunc();
								isGeolocate =  p.getGeolocateFunc();
								Log.e(TAG, "Inside Loop");
							}
							// Both function flags must be non-empty; otherwise the network-failure
							// dialog is shown and the login stops here.
							if (isTracking.isEmpty() || isGeolocate.isEmpty()){
								networkErrorDialog();
							}else {
								// Cancels the shapes alarm, saves the configuration, and then
								// looks up device info, which goes on to start or stop tracking
								// and open the customer list.
								resetAlarmForShapes();
								dbHelper.addAdminConfiguration(configDetail);
								setDeviceInfo(isTracking,isGeolocate);
							}
							
						}else{
							networkErrorDialog();
						}
				    }
				}
		 });
	}
	 
	 private void resetAlarmForShapes(){
		// cancel the pending alarm for uploading shapes to cloud 
			Intent intent = new Intent(getApplicationContext(), UploadShapesService.class);
			// The same request code and intent produce a PendingIntent matching the one scheduled
			// for UploadShapesService, so the cancel calls below affect that alarm.
			PendingIntent pendingIntent = PendingIntent.getService(Authentication.this, TrackingService.SHAPES_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			pendingIntent.cancel();
			Log.e(TAG, String.valueOf(pendingIntent.getIntentSender().describeContents()));
			AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(pendingIntent);
	 }
	 
	 private void networkErrorDialog(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(Authentication.this).setTitle("Network Failed");
		 final FrameLayout frameView = new FrameLayout(Authentication.this);
		 builder.setView(frameView);
	     builder.setCancelable(false);
	     
		 final LayoutInflater layoutInflater = LayoutInflater.from(Authentication.this);
		 // The body text comes from the alert_dialog layout; OK only closes the dialog.
		 layoutInflater.inflate(R.layout.alert_dialog, frameView);
		 
		 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	   	  	  @Override
	   	  	  public void onClick(DialogInterface dialog, int which) {
	   	  		  dialog.dismiss();
	   	  	  }
	     });	    
		
		 final AlertDialog alertDialog = builder.create();
		 alertDialog.show();
	 }
	 
	 private void setDeviceInfo(final String isTracking ,final String isGeolocate){
		 Log.e(TAG, "Inside Device info service");
		 final String imeiNO = getDeviceID();
		 Log.e(TAG, "ImeiNo -> "+imeiNO);
		 MobileServiceTable<DeviceInfo> deviceInfoTable = cloudServiceClient.getTable("device_info", DeviceInfo.class);
		 // Looks up device_info rows whose imeino equals this device's telephony id.
		 deviceInfoTable.where().field("imeino").eq(imeiNO).execute(new TableQueryCallback<DeviceInfo>() {
			 @Override
			    public void onCompleted(List<DeviceInfo> results,int counts,Exception exceptions,ServiceFilterResponse responses) {
			        	if (exceptions != null) {
			        		Log.e(TAG , "Exception -> "+exceptions.getMessage());
			        		networkErrorDialog();
			        	} else {
			        		Log.e(TAG , "No Exception -> ");
			        		 if(counts != 0){
			        			 Log.e(TAG , "count is !zero -> ");
			        			for (DeviceInfo p : results) {
						        		// The local device info is cleared on every iteration, so
						        		// with several matching rows only the last one stays
						        		// stored.
						        		dbHelper.removeDeviceInfo();
						             	Log.e(TAG, "Completed and add device info");
						             	Log.e(TAG, "Device Id : "+ p.getImeiNo());
						             	Log.e(TAG, "Device name :"+ p.getResourceName());
						             	
						             	dbHelper.addDeviceInfo(p.getResourceName(), p.getTerritoryName(), p.getTerritoryAdminNo());
						         }
			        			// The flow continues only when a row matched; with zero rows it
			        			// stops after logging.
			        			callService(isTracking,isGeolocate);
			        		 }else{
			        			 Log.e(TAG , "count is zero -> ");
			        		 }
			        			
			        	}
		     } 
		 });	 
	 }
	 
	 private void getDeviceInfoFromCloud(final String licPurchased){
		 Log.e(TAG, "Inside Device info List service");
		 final String imeiNO = getDeviceID();
		 // Parsed once up front; the callback compares it with the number of device_info rows.
		 final int licensePurchased = Integer.parseInt(licPurchased);
		 MobileServiceTable<DeviceInfo> deviceInfoTable = cloudServiceClient.getTable("device_info", DeviceInfo.class);
		 try {
			 // Unfiltered query; every returned device_info row counts as a used licence.
			 deviceInfoTable.execute(new TableQueryCallback<DeviceInfo>() {
			 @Override
			    public void onCompleted(List<DeviceInfo> results,int counts,Exception exceptions,ServiceFilterResponse responses) {
			        	if (exceptions != null) {
			        		Log.e(TAG , "Exception -> "+exceptions.getMessage());
			        	} else {
			        		Log.e(TAG , "No Exception -> ");
			        		 if(counts != 0){
			        			 int count = results.size();
			        			 
			        			 Log.e(TAG , "####  count is  -> "+ count);
			        			 boolean isDeviceRegisteredAlready = false;
			        			 
			        			// Example: with 5 purchased and 3 rows, 5 > 3, so the check passes
			        			// and the new used count is 4. With 3 purchased and 3 rows, the
			        			// cookies and stored connection details are wiped and the licence
			        			// dialog is shown.
			        			if(licensePurchased > count){
			        				for (DeviceInfo p : results) {
			        					// The whole list is scanned, so a match anywhere marks
			        					// this device as already registered.
			        					if(imeiNO.equals(p.getImeiNo())){
			        						isDeviceRegisteredAlready = true;
			        					}
			        				}
			        				loadCustomerPage(isDeviceRegisteredAlready,count+1);
			        			}else{
			        				loadingBarDialog.dismiss(); 
			        				ClearAllCookies();
			        				dbHelper.deleteCloudConnectionDetails();
			        				createAndShowDialog("License limit exceed.. Contact Acme Geo for further licensing", "License Exceed");
			        				Log.e(TAG , "No license available to use");
			        			}
			        		 }else{
			        			 Log.e(TAG , "count is zero -> ");
			        		 }	
			        	}
		     } 
		 });	
			} catch (MobileServiceException e) {
			e.printStackTrace();
			}
	 }
	 
	 private void loadCustomerPage(boolean isRegistered,int licUsed){
			// An unregistered device is inserted in the cloud, licensed locally, counted, and then
			// taken to the customer-list setup. An already registered device is refused and its
			// stored connection details are wiped.
			if(isRegistered == false){
					addDeviceToCloud();
					dbHelper.addLicensing(getDeviceID());
					updateLicenseCount(licUsed);
					loadCustomerListPage();
			}else {
				Log.e(TAG , "Device Already Registered");
				loadingBarDialog.dismiss(); 
				ClearAllCookies();
				dbHelper.deleteCloudConnectionDetails();
 				createAndShowDialog("This device already registered..Please contact admin for further. ", "Already Registered");
			}
		}
	 
	 private void addDeviceToCloud(){
			MobileServiceTable<DeviceInfo> deviceTable = cloudServiceClient.getTable("device_info", DeviceInfo.class);
			
			final DeviceInfo deviceInfo = new DeviceInfo();
			// Only the device id is set; the name and territory fields are sent as empty strings.
			deviceInfo.setImeiNo(getDeviceID());
			deviceInfo.setResourceName("");
			deviceInfo.setTerritoryName("");
			deviceInfo.setTerritoryAdminNo("");

			if (cloudServiceClient != null) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Log.e(TAG, "Inside Background process");
							// get() blocks only the background thread; insert errors are logged
							// and do not stop the login.
							deviceTable.insert(deviceInfo).get();
						} catch (final Exception exception) {
							Log.e(TAG, "Error while insert data in azure "+ exception.getMessage());
						}
						return null;
					}
				}.execute();
			}
	   }
	 
	 private void updateLicenseCount(final int licenseCount){
			MobileServiceTable<AdminConfig> adminConfigTable = cloudServiceClient.getTable("admin_config",AdminConfig.class);
			final AdminConfig adminConfig = new AdminConfig();
			// Targets the same row id queried earlier. Every other field is copied back from
			// adminConfigDetail, so only the used-licence value changes.
			adminConfig.setAzureRowId("1");
			adminConfig.setWorkingHours(adminConfigDetail.get(0));
			adminConfig.setNonWorkDays(adminConfigDetail.get(1));
			adminConfig.setGpsInterval(adminConfigDetail.get(2));
			adminConfig.setUploadInterval(adminConfigDetail.get(3));
			adminConfig.setGeolocateFunc(adminConfigDetail.get(4));
			adminConfig.setTrackingFunc(adminConfigDetail.get(5));
			adminConfig.setSmsInterval(adminConfigDetail.get(6));
			adminConfig.setAppCode(adminConfigDetail.get(7));
			adminConfig.setAppId(adminConfigDetail.get(8));
			adminConfig.setLicensePurchased(adminConfigDetail.get(9));
			adminConfig.setLicenseUsed(String.valueOf(licenseCount));

			if (cloudServiceClient != null) {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Log.e(TAG, "Inside Update License process");
							// Runs off the main thread; failures are only logged.
							adminConfigTable.update(adminConfig).get();
						} catch (final Exception exception) {
							Log.e(TAG, "Error while update license data in azure "+ exception.getMessage());
						}
						return null;
					}
				}.execute();
			}
	   }  
	 
	 private void callService(String isTracking, String isGeolocate){
			//start or stop the tracking service, then open the customer list
			
			if(isTracking.equalsIgnoreCase("yes")){
			   startService();
			}else{
				stopService();
				Log.e(TAG, "Track service -> " + isTracking);
			}

			// The customer list opens whether tracking was started or stopped.
			triggerCustomerListPage(isGeolocate);
	 }
	 
	 private String getDeviceID() {
			TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			// Returns the telephony device identifier, which needs the phone-state permission and
			// can be null on devices without telephony; it is the key for device_info and
			// licensing.
			return telephonyManager.getDeviceId();
	}
	 /*
	  ----------------------------------------------------
	  Service Related call backs
	  ----------------------------------------------------
	 */
	 
	 // method to start the service
	 public void startService() {
	  // This no-argument method calls the inherited Context.startService(Intent) overload with
	  // TrackingService.
	  startService(new Intent(getBaseContext(), TrackingService.class));
	 }
	 
	 // method to stop the service
	 public void stopService() {
	  // Calls Context.stopService(Intent) with the same TrackingService intent used to start it.
	  stopService(new Intent(getBaseContext(), TrackingService.class));
	 }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_authentication, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {		
	    // Back sends the user to the home screen, finishes this activity, and then ends the
	    // process with System.exit.
	    Intent homeIntent = new Intent(Intent.ACTION_MAIN);      
	    homeIntent.addCategory( Intent.CATEGORY_HOME );     
	    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	    startActivity(homeIntent); 
	    finish();
	    System.exit(0);
	}

}
