/*
 * Settings screen for the cloud URL and app key stored through DataBaseHelper, plus a token expiry
 * timer in minutes. onCreate loads ErrorCodes.properties for messages, reads the stored connection
 * details and fills the fields. Saving may write changed details to the database or schedule a
 * ServiceSchedular alarm, and force-delete removes the stored auth info. isSettingsChanged, set by
 * those actions, decides where navigatePage goes on save, on back press or on a left-to-right
 * swipe: the login screen with LOGOUT when something changed, otherwise the customer list with
 * SYNC.
 */
package com.zendenia.geolocatetracking;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

public class Settings extends Activity {

	private static final String TAG = "Settings Activity";
	public static final String TOKENDELETED = "tokendeleted";
	public static final String TOKENSETTINGS = "tokensetting";
	// Server details
	public String cloudURL = null;
	public String appKey = null;
	
	EditText appURL, appKEY, tokenExpiryTime;
	Toast customToast;
	DataBaseHelper dbHelper;
	public int left;
	public int top;
	// Resource files declaration
	private Properties propertiesFile;
	private AssetManager applicationAssetManager;
	private Resources resources;
	InputStream inputStream = null;
	
	/**
	 * When true, leaving this screen opens Authentication instead of the customer list. It is set
	 * by a forced token deletion or by changed connection details.
	 */
	boolean isSettingsChanged = false;
	boolean isTokenTimerStarted = false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_page);
		
		//db objects constructor
		dbHelper = new DataBaseHelper(this);
		
		
		//swipe Detector - left to right
		SwipeDetector swipeDetector = new SwipeDetector(this);
		RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.settingsPage);
		relativeLayout.setOnTouchListener(swipeDetector);
		
		//load error resource files
		loadResourceFile();
		// Must run after loadResourceFile and before loadCurrentSettingsInView, which copies
		// cloudURL and appKey into the fields. saveSettings later compares the fields against
		// these two values.
		loadConnectionDetails();
		//fill the stored connection values into the View
		loadCurrentSettingsInView();
		
		
		

	}
	
	private void loadResourceFile() 
	{
		resources = getResources();
		propertiesFile = new Properties();
		applicationAssetManager = resources.getAssets();

		try {
			inputStream = applicationAssetManager.open("ErrorCodes.properties");
			propertiesFile.load(inputStream);
			inputStream.close();
		}catch (IOException e) {	
			// If the asset cannot be read, propertiesFile stays empty and later getProperty
			// lookups return null messages.
			showAlertDialog(e.getMessage().toString(), "ResourceFile NotLoad");
		}
	}

	private void loadConnectionDetails()
	{
		List<String> connectionDetail = dbHelper.getCloudConnectionDetails();
		// Expects at least two entries: the URL at index 0 and the app key at index 1.
		cloudURL = connectionDetail.get(0);
		appKey = connectionDetail.get(1);		
	}
	
	private void loadCurrentSettingsInView()    
	{
		appURL = (EditText) findViewById(R.id.settings_appURL);
		appKEY = (EditText) findViewById(R.id.settings_appKEY);
		tokenExpiryTime = (EditText) findViewById(R.id.settings_timerCount);
		
		appURL.setText(cloudURL);
		appKEY.setText(appKey);
		// The timer starts at 0, so saving without editing it schedules no alarm.
		tokenExpiryTime.setText("0");
	}
	
	public void  showInfoAlert(View view)
	{
		showAlertDialog(propertiesFile.getProperty("112"), "Caution");
	}
	
	public void tokenForceDelete(View view)
	{
		// The flag is written first. Then the auth info is deleted, and the change flag makes
		// navigatePage return to login.
		saveTokenSettingsinSharedPref();
		dbHelper.deleteAuthInfo();
		isSettingsChanged = true;
		Toast.makeText(Settings.this, propertiesFile.getProperty("113"), Toast.LENGTH_SHORT).show();
	}
		
	/*Save the token deleted flag in shared preferences*/
	private void saveTokenSettingsinSharedPref() 
	{
		SharedPreferences  sharedpreferences = getSharedPreferences(TOKENSETTINGS, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedpreferences.edit();
	    editor.putBoolean(TOKENDELETED,true);
	    editor.commit();
	}
	
	/*SAVE BUTTON CLICK ACTION*/
	public void saveSettings(View view)
	{
		// First branch: the connection is unchanged, stored auth is present and the timer parses
		// as an integer. Only a positive timer schedules an alarm; for example, 5 schedules expiry
		// five minutes from now, while 0 or a negative value only saves.
		if(!isConnectionSettingsChanged() && isValidateTokenTiming(tokenExpiryTime)) 	
		{
			isSettingsChanged = false;
			Toast.makeText(Settings.this, "Saved Succesfully", Toast.LENGTH_SHORT).show();
			
			if(Integer.parseInt(tokenExpiryTime.getText().toString()) != 0 && Integer.parseInt(tokenExpiryTime.getText().toString()) >= 1)
				scheduleTokenUpdate(Integer.parseInt(tokenExpiryTime.getText().toString()));
			
			navigatePage();
		}
		else if(isConnectionSettingsChanged()) 
		{
			// Reached when the details differ or no auth info is stored. Any changed details have
			// already been written to the database by the check.
			isSettingsChanged = true;
			Toast.makeText(Settings.this, "Saved Succesfully", Toast.LENGTH_SHORT).show();
			navigatePage();
		}
		else
		{
			// The connection is unchanged and auth is present, but the timer text is not an
			// integer.
			showAlertDialog(propertiesFile.getProperty("123"),"Alert");
		}
	}
	
	private boolean isConnectionSettingsChanged()
	{
		// This local shadows the field; saveSettings sets the field from the returned result.
		boolean isSettingsChanged = true;
		
		// If the URL or key in the fields differs from what was loaded, the new values are saved
		// with the device ID and true is returned. Otherwise, true is still returned when
		// getAuthenticationInfo reports 0. cloudURL must be non-null here.
		if(!(cloudURL.equals(loadEditTextValue(appURL)) 
				&& appKey.equals(loadEditTextValue(appKEY)))) 
		{		
			dbHelper.updateCloudConnectionDetails(appURL.getText().toString(), appKEY.getText().toString(),getDeviceID());
			Log.e(TAG, "CONNECTIONS MODIFIED");
		}
		else if(dbHelper.getAuthenticationInfo() == 0)
			 Log.e(TAG, "TOKEN DELETED FORCELY");
		else
			isSettingsChanged = false;
		
		return isSettingsChanged;
	}
	
	private boolean isValidateTokenTiming(EditText tokenExpiryTimeValue)
	{
		boolean isValidTiming = true;
		try
		{
			// Any int counts as valid, including 0 or a negative. Empty or non-numeric text such
			// as "5.5" fails to parse and returns false.
			int val = Integer.parseInt(tokenExpiryTimeValue.getText().toString());
			if(val == 0)
				isValidTiming = true;
			Log.e(TAG,"Corect format");
		}
		catch(NumberFormatException nfe)
		{
			Log.e(TAG,"NF Exception");
			isValidTiming = false;
		}
		
		return isValidTiming;
	}
	
	private String loadEditTextValue(EditText editText)
	{
		String value = null;
		if(editText != null)
		value = editText.getText().toString();
		
		return value;
	}
	
	private void scheduleTokenUpdate(int timing)
	{
		// Converts minutes to milliseconds in int arithmetic: 30 becomes 1,800,000 ms after now.
		// Values above 35791 overflow before being added.
		Long time = new GregorianCalendar().getTimeInMillis()+timing*60*1000;
		Intent alarmRcvr = new Intent(Settings.this, ServiceSchedular.class);
		// fire ServiceSchedular once the expiry time has elapsed
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP fires even while the device sleeps. Request code 1 with FLAG_UPDATE_CURRENT
		// reuses the same PendingIntent, so saving again replaces the earlier alarm.
		am.set(AlarmManager.RTC_WAKEUP,time,PendingIntent.getBroadcast(Settings.this, 1, alarmRcvr,PendingIntent.FLAG_UPDATE_CURRENT));
		Toast.makeText(Settings.this, "Expiry time started", Toast.LENGTH_LONG).show();
	}

	private void showAlertDialog(String message,String title) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message).setCancelable(false).setPositiveButton("Ok",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog,int id){
				dialog.dismiss();
			}
		}); 		
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private 	 class SwipeDetector implements View.OnTouchListener 
	{
		static final String logTag = "Swipe";
		static final int MIN_DISTANCE = 100;
		private float downX, upX;
		private float downY, upY;        
		public Context activity;

		public SwipeDetector(Activity activity) 
		{                
			this.activity = activity;        
		}        
		
		public void onRightToLeftSwipe() 
		{                
			Log.e(logTag, "RightToLeftSwipe!");	       
		}        
		public void onLeftToRightSwipe() 
		{                
			Log.e(logTag, "LeftToRightSwipe!");
			doIntent();
		}         
		public void onTopToBottomSwipe() 
		{                
			Log.e(logTag, "onTopToBottomSwipe!");	       
		}        
		public void onBottomToTopSwipe() 
				{                
			Log.e(logTag, "onBottomToTopSwipe!");
		}       
		/**
		 * ACTION_DOWN returns true so this listener keeps receiving the gesture and gets
		 * ACTION_UP. Other actions fall through to false.
		 */
		public boolean onTouch(View v, MotionEvent event) {                
			switch (event.getAction()) 
			{
			case MotionEvent.ACTION_DOWN: 
			{
				downX = event.getX();
				downY = event.getY();
				return true;
			}
			case MotionEvent.ACTION_UP: 
				{
				upX = event.getX();
				upY = event.getY();
				// Horizontal travel over 100 pixels decides the direction. A touch down at x=50
				// and up at x=300 gives deltaX -250, a left-to-right swipe that calls doIntent and
				// leaves the screen. Shorter horizontal moves are not consumed.
				float deltaX = downX - upX;
				float deltaY = downY - upY;
				// swipe horizontal?
				if(Math.abs(deltaX) > MIN_DISTANCE)
				{

					if (deltaX < 0) 
					{
						this.onLeftToRightSwipe();
						return true;
					}
					if (deltaX > 0) 
					{
						this.onRightToLeftSwipe();
						return true;
					}
				} 
				else
				{
					Log.e(logTag,"Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
					return false; // We don't consume the event
				}
				// swipe vertical?
				if(Math.abs(deltaY) > MIN_DISTANCE)
				{

					if (deltaY < 0) 
					{
						this.onTopToBottomSwipe();
						return true;
					}
					if (deltaY > 0) 
					{
						this.onBottomToTopSwipe();
						return true;
					}
				} 
				else
				{
					Log.i(logTag,"Swipe was only " + Math.abs(deltaX) + " long, need at least "+ MIN_DISTANCE); 
					return false; // We don't consume the event                         
				}

				return true;  
			}
		}                
		return false;        
	}
}
	private void doIntent()
	{
		navigatePage();
	}
	/**
	 * Back press goes through navigatePage, so the same logout-or-list choice applies as on save.
	 */
	public void onBackPressed()
	{
		navigatePage();
	}

	private void navigatePage() 
	{

		if(isSettingsChanged)	//connection settings changed or token deleted
		{	
			// CLEAR_TOP and NEW_TASK clear the activities above Authentication, which is started
			// with LOGOUT set to TRUE.
			Intent i = new Intent(getApplicationContext(),Authentication.class);
			i.putExtra("LOGOUT","TRUE");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		} 
		else		//back to the customer list
		{
			// Unchanged settings return to the customer list with SYNC set to YES; this screen is
			// finished either way.
			Intent i = new Intent(getApplicationContext(),CustomerListActivity.class);
			i.putExtra("SYNC","YES");
			startActivity(i);
			finish();
		}

	}

	private String getDeviceID(){
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// This ID is stored alongside changed connection details in isConnectionSettingsChanged.
		return telephonyManager.getDeviceId();
	}
}
