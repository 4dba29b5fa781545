/*
 * Switch-user screen. It shows the current employee passed in the "EMPID" extra and suggests
 * employee IDs from DataBaseHelper in an autocomplete field. On login it opens a session, asks the
 * database helper to check for updates, and opens CustomerListActivity with SYNC=YES. Pressing
 * back leaves for the home screen and ends the process.
 */
package com.zendenia.geolocatetracking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class LoginActivity extends Activity {

	/**
	 * Stays empty when the activity is started without extras.
	 */
	String employeeName = "";
	TextView currentUser;
	AutoCompleteTextView userName;
	Button switchUserButton;
	UserSessionManager sessionManager;
	List<String> loggedInUsers;
	DataBaseHelper dbHelper;
	ArrayAdapter<String> adapter;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.switch_user);
		dbHelper = new DataBaseHelper(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			employeeName = extras.getString("EMPID");
		}

		currentUser = (TextView) findViewById(R.id.current_user);
		currentUser.setText(employeeName);
		// get the last logged in Employees
		loggedInUsers = dbHelper.getLastThreeEmployeeLogined();
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, loggedInUsers);
		userName = (AutoCompleteTextView) findViewById(R.id.empId);
		userName.setAdapter(adapter);
		// Every time when a user clicks on AutoCompleteTextView, the dropdown
		// list shows up
		userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					userName.showDropDown();
			}
		});
		// Onclick & on get the all employees from local table & set it to array adapter
		userName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click swaps in the full getAllUsers list with a new adapter, while focus
				// alone only opens the dropdown.
				loggedInUsers.clear();
				loggedInUsers = dbHelper.getAllUsers();
				adapter = new ArrayAdapter<String>(LoginActivity.this, android.R.layout.simple_dropdown_item_1line, loggedInUsers);
		        userName.setAdapter(adapter);
			}
		});
		// Session Manager
		sessionManager = new UserSessionManager(getApplicationContext());

		// Login data click for Login user
		switchUserButton = (Button) findViewById(R.id.btn_login);
		switchUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String newEmpId = userName.getText().toString();
				// Whitespace-only input is rejected, but the untrimmed text is what gets stored in
				// the session.
				if (newEmpId.trim().length() > 0) {
					sessionManager.createUserLoginSession(newEmpId);
					// The session is created before checkForUpdate runs and before the next screen
					// starts.
					dbHelper.checkForUpdate(newEmpId);
					// Moving to next view after successful login
					Intent i = new Intent(getApplicationContext(),
							CustomerListActivity.class);
					// CLEAR_TOP with NEW_TASK, plus finish(), keeps this login screen out of the
					// back stack.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("SYNC", "YES");
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					finish();
				} else {
					// user didn't enter username
					Toast.makeText(getApplicationContext(),
							"Please enter employee id", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back sends the user to the home screen and then terminates the process with
		// System.exit(0), rather than returning to an earlier activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		System.exit(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
}
