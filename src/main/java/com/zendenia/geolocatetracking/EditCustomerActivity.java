package com.zendenia.geolocatetracking;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendenia.geolocatetracking.services.UploadingReceiver;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Edits the customer named by CUSTOMER_NAME: name, city and, when the geolocate function is on,
 * its location from GeoLocateActivity. Save writes it to the cloud through the sync table.
 */
public class EditCustomerActivity extends Activity {

	// GeoLocateActivity answers with result code 2
	private static final int GEOLOCATE_RESULT = 2;
	EditText customerName, customerCity;
	TextView customerLocation, locationAccuracy;
	Button geolocateButton, saveButton;
	Globals globalContext;
	DataBaseHelper dbHelper;
	MobileServiceSyncTable<CustomerInfo> customerSyncTable;
	CustomerInfo customer;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_customer);
		globalContext = (Globals) getApplication();
		dbHelper = new DataBaseHelper(this);
		customerSyncTable = globalContext.getLocalSyncTable();
		customerName = (EditText) findViewById(R.id.edit_customer_name);
		customerCity = (EditText) findViewById(R.id.edit_customer_city);
		customerLocation = (TextView) findViewById(R.id.edit_customer_location);
		locationAccuracy = (TextView) findViewById(R.id.edit_customer_accuracy);
		geolocateButton = (Button) findViewById(R.id.btn_geolocate);
		saveButton = (Button) findViewById(R.id.btn_save);
		try {
			customer = customerSyncTable.read(QueryOperations.field("customer_name").eq(getIntent().getStringExtra("CUSTOMER_NAME"))).get().get(0);
		} catch (Exception e) {
			Toast.makeText(this, "Customer not found", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		customerName.setText(customer.getCustName());
		customerCity.setText(customer.getcCity());
		showLocation();
		// Column 5 of the admin configuration is func_geolocate
		if (!"yes".equalsIgnoreCase(dbHelper.getColumnFromAdminConfig(5))) {
			geolocateButton.setVisibility(View.GONE);
		}
		geolocateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
				Intent intent = new Intent(EditCustomerActivity.this, GeoLocateActivity.class);
				intent.putExtra("GPS", locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
				intent.putExtra("NETWORK", locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
				intent.putExtra("IsWifi_On", wifiManager.isWifiEnabled());
				startActivityForResult(intent, GEOLOCATE_RESULT);
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCustomer();
			}
		});
	}

	private void showLocation() {
		customerLocation.setText(customer.getcLocation());
		locationAccuracy.setText(customer.getcLocAccuracy());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// X_VALUE stays null when GeoLocate had no fix yet
		if (resultCode == GEOLOCATE_RESULT && data.getSerializableExtra("X_VALUE") != null) {
			customer.setcLocation(UploadingReceiver.loadWKTFromPoints(data.getDoubleExtra("X_VALUE", 0), data.getDoubleExtra("Y_VALUE", 0)));
			customer.setcLocAccuracy(data.getCharSequenceExtra("ACCURACY").toString());
			customer.setcLocTimestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
			showLocation();
		}
	}

	private void saveCustomer() {
		customer.setCustName(customerName.getText().toString());
		customer.setcCity(customerCity.getText().toString());
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				try {
					customerSyncTable.update(customer).get();
					globalContext.getCloudServiceClient().getSyncContext().push().get();
				} catch (Exception e) {
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Exception exception) {
				if (exception != null) {
					Toast.makeText(EditCustomerActivity.this, "Save failed -> " + exception.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
				setResult(RESULT_OK);
				finish();
			}
		}.execute();
	}
}
