package com.zendenia.geolocatetracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerListTest extends AppHost {

	@Test
	public void listShowsTheEmployeesCustomersSearchesAndDeletes() throws Exception {
		CustomerListActivity list = signIn("E100");
		View row = row(list, "Grand Store");
		assertEquals("Springfield", ((TextView) row.findViewById(R.id.item3)).getText().toString());
		assertEquals(R.drawable.icon_location_off, shadowOf(((ImageView) row.findViewById(R.id.item1)).getDrawable()).getCreatedFromResId());
		View located = row(list, "Corner Bakery");
		assertEquals(R.drawable.icon_location_found, shadowOf(((ImageView) located.findViewById(R.id.item1)).getDrawable()).getCreatedFromResId());

		EditText search = (EditText) list.findViewById(R.id.search_customer);
		search.setText("bak");
		waitFor(() -> list.customerListView.getCount() == 1);
		search.setText("");
		waitFor(() -> list.customerListView.getCount() == 2);

		row(list, "Grand Store").findViewById(R.id.delete_customer).performClick();
		waitFor(() -> list.customerListView.getCount() == 1);
		assertEquals(2, cloud.rows("customer_info").size());
		assertEquals("Corner Bakery", ((CustomerInfo) list.customerListView.getItemAtPosition(0)).getCustName());
	}

	@Test
	public void menuOpensSettingsAndLogsOut() throws Exception {
		CustomerListActivity list = signIn("E100");
		shadowOf(list).clickMenuItem(R.id.action_settings);
		assertEquals(Settings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		list = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.action_logout);
		Intent logout = shadowOf(app).getNextStartedActivity();
		assertEquals(Authentication.class.getName(), logout.getComponent().getClassName());
		assertEquals("TRUE", logout.getStringExtra("LOGOUT"));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, logout.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertNull(new UserSessionManager(app).getSessionUser());

		Robolectric.buildActivity(CustomerListActivity.class).setup();
		assertEquals(Authentication.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void switchUserOffersRecentEmployeesAndShowsTheirCustomers() throws Exception {
		CustomerListActivity list = signIn("E100");
		shadowOf(list).clickMenuItem(R.id.action_switch_user);
		Intent switchUser = shadowOf(app).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, switchUser).setup().get();
		assertEquals("E100", ((TextView) login.findViewById(R.id.current_user)).getText().toString());
		AutoCompleteTextView employeeId = (AutoCompleteTextView) login.findViewById(R.id.empId);
		assertEquals("E100", employeeId.getAdapter().getItem(0));

		login.findViewById(R.id.btn_login).performClick();
		assertEquals("Please enter employee id", ShadowToast.getTextOfLatestToast());
		employeeId.setText("E200");
		login.findViewById(R.id.btn_login).performClick();

		list = openCustomerList(app);
		assertEquals(1, list.customerListView.getCount());
		assertEquals("Harbor Market", ((CustomerInfo) list.customerListView.getItemAtPosition(0)).getCustName());
	}

	@Test
	public void editingLocatesTheCustomerAndSavesItToTheCloud() throws Exception {
		CustomerListActivity list = signIn("E100");
		row(list, "Grand Store").findViewById(R.id.item2).performClick();
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(EditCustomerActivity.class.getName(), app.getPackageManager().resolveActivity(edit, 0).activityInfo.name);
		EditCustomerActivity editor = Robolectric.buildActivity(EditCustomerActivity.class, edit).setup().get();
		assertEquals("Grand Store", editor.customerName.getText().toString());
		assertEquals("Springfield", editor.customerCity.getText().toString());

		editor.geolocateButton.performClick();
		Intent locate = shadowOf(editor).getNextStartedActivityForResult().intent;
		GeoLocateActivity geoLocate = Robolectric.buildActivity(GeoLocateActivity.class, locate).setup().get();
		feedFix(LocationManager.GPS_PROVIDER, 39.8, -89.64, 8f);
		waitFor(() -> ((TextView) geoLocate.findViewById(R.id.latitudeVal)).length() > 0);
		geoLocate.findViewById(R.id.btn_geolocate).performClick();
		shadowOf(editor).receiveResult(locate, shadowOf(geoLocate).getResultCode(), shadowOf(geoLocate).getResultIntent());
		assertEquals("POINT (-89.64 39.8)", editor.customerLocation.getText().toString());

		editor.customerCity.setText("Capital City");
		editor.saveButton.performClick();
		waitFor(editor::isFinishing);
		JsonObject saved = customer("Grand Store");
		assertEquals("Capital City", saved.get("customer_city_name").getAsString());
		assertEquals("POINT (-89.64 39.8)", saved.get("customer_location").getAsString());
		assertEquals("8.0", saved.get("customer_location_accuracy").getAsString());
		assertEquals(19, saved.get("customer_location_timestamp").getAsString().length());

		shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
		View row = row(list, "Grand Store");
		assertEquals(R.drawable.icon_location_found, shadowOf(((ImageView) row.findViewById(R.id.item1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aConflictingSaveKeepsTheServersCustomerAndGeolocateCanBeOff() throws Exception {
		cloud.rows("admin_config").get(0).addProperty("func_geolocate", "no");
		CustomerListActivity list = signIn("E100");
		row(list, "Grand Store").findViewById(R.id.item3).performClick();
		EditCustomerActivity editor = Robolectric.buildActivity(EditCustomerActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		assertEquals(View.GONE, editor.geolocateButton.getVisibility());

		customer("Grand Store").addProperty("customer_city_name", "Server City");
		customer("Grand Store").addProperty("__version", "changed");
		editor.customerCity.setText("Device City");
		editor.saveButton.performClick();
		waitFor(editor::isFinishing);

		assertEquals("Server City", customer("Grand Store").get("customer_city_name").getAsString());
		list = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
		assertEquals("Server City", ((TextView) row(list, "Grand Store").findViewById(R.id.item3)).getText().toString());
	}

	private JsonObject customer(String name) {
		for (JsonObject row : cloud.rows("customer_info")) {
			if (row.get("customer_name").getAsString().equals(name)) {
				return row;
			}
		}
		return null;
	}
}
