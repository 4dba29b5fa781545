/*
 * Backs a customer list screen. It keeps a full copy of the customers given at construction and a
 * filtered list that drives getCount, getItem and getView. CustomerFilter matches typed text
 * against customer names, and publishResults swaps in the matching list and rebuilds the base
 * adapter's list to match. Each row shows a name, a city and a location icon. The delete button
 * calls back into the hosting CustomerListActivity, and tapping any other part of the row opens
 * EditCustomerActivity for that customer's name.
 */
package com.zendenia.geolocatetracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SearchableAdapter extends ArrayAdapter<CustomerInfo> implements
		Filterable {

	private Activity context;
	private List<CustomerInfo> filteredCustomerItemsArray;
	/**
	 * Snapshot taken in the constructor; every filter pass searches this list.
	 */
	private List<CustomerInfo> allCustomerItemsArray;
	private LayoutInflater inflater;
	private CustomerFilter filter;

	/**
	 * Both fields start as separate copies of the caller's list. getFilter is called here to build
	 * the filter up front.
	 */
	public SearchableAdapter(Activity context, List<CustomerInfo> arrayList) {
		super(context, R.layout.customer_list, arrayList);
		this.context = context;
		allCustomerItemsArray = new ArrayList<CustomerInfo>();
		allCustomerItemsArray.addAll(arrayList);
		filteredCustomerItemsArray = new ArrayList<CustomerInfo>();
		filteredCustomerItemsArray.addAll(allCustomerItemsArray);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getFilter();
	}
	/**
	 * Changes only the shown list, and the full list too while both fields share one object. It
	 * does not notify, so callers must call notifyDataSetChanged before the view refreshes.
	 */
	public void addItems(List<CustomerInfo> customerList) {
		if (filteredCustomerItemsArray != null)
			filteredCustomerItemsArray.clear();
		filteredCustomerItemsArray.addAll(customerList);
	}

	@Override
	public int getCount() {

		return filteredCustomerItemsArray.size();
	}

	@Override
	public CustomerInfo getItem(int i) {
		return filteredCustomerItemsArray.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public Filter getFilter() {

		if (filter == null)
			filter = new CustomerFilter();
		return filter;
	}

	static class ViewHolder {
		protected TextView customerName;
		protected TextView customerCity;
		protected ImageView coordinates;
		protected ImageButton deleteBtn;
	}

	/**
	 * A row is inflated only when convertView is null, and its child views are cached in a
	 * ViewHolder tag. Because rows are recycled, the texts, icon and click listeners are reset on
	 * every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		final CustomerInfo customer = filteredCustomerItemsArray.get(position);

		ViewHolder viewHolder;
		if (convertView == null) {
			view = inflater.inflate(R.layout.customer_info, null);
			// configure view holder
			viewHolder = new ViewHolder();
			viewHolder.coordinates = (ImageView) view.findViewById(R.id.item1);
			viewHolder.customerName = (TextView) view.findViewById(R.id.item2);
			viewHolder.deleteBtn = (ImageButton) view
					.findViewById(R.id.delete_customer);
			viewHolder.customerCity = (TextView) view.findViewById(R.id.item3);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.customerName.setText(String.valueOf(customer.getCustName()));
		viewHolder.customerCity.setText(getValidStr(customer.getcCity()));

		// An accuracy of exactly "0" shows the location-off icon; any other string shows the found
		// icon. A null value would throw here.
		if (!customer.getcLocAccuracy().equals("0")) {
			viewHolder.coordinates.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_location_found));
		} else {
			viewHolder.coordinates.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_location_off));
		}
		viewHolder.deleteBtn.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
							// The adapter must be built with a CustomerListActivity, or this cast
							// throws when the button is clicked.
							CustomerListActivity parentActivity = (CustomerListActivity) context;
							parentActivity.deleteCustomer(customer);
				 
			}
		});
		viewHolder.customerName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
							  intentToEdit(customer.getCustName());
				 
			}
		});
		viewHolder.customerCity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
							  intentToEdit(customer.getCustName());
				 
			}
		});
		 viewHolder.coordinates.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
							  intentToEdit(customer.getCustName());
				 
			}
		});
		return view;
	}

	// intent to edit the customer inforamtion
	private void intentToEdit(String customerName) {
		Intent intent = new Intent();
		intent.setClassName(context, EditCustomerActivity.class.getName());
		Bundle mBundle = new Bundle();
		intent.putExtras(mBundle);
		intent.putExtra("PARENT_ACTIVITY", "EDIT");
		intent.putExtra("CUSTOMER_NAME", customerName);
		context.startActivityForResult(intent, 1);
	}

	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();
	}

	private class CustomerFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Matching is a case-insensitive substring test on the name, so "an" keeps both
			// "Planet" and "Anvil". An empty constraint returns the full list object itself, not a
			// copy.
			constraint = constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();
			if (constraint != null && constraint.toString().length() > 0) {
				ArrayList<CustomerInfo> filteredItems = new ArrayList<CustomerInfo>();
				int count = allCustomerItemsArray.size();
				for (int i = 0; i < count; i++) {
					CustomerInfo item = allCustomerItemsArray.get(i);
					if (String.valueOf(item.getCustName()).toLowerCase()
							.contains(constraint)) {
						filteredItems.add(item);
					}
				}
				result.count = filteredItems.size();
				result.values = filteredItems;
			} else {
				synchronized (this) {
					result.values = allCustomerItemsArray;
					result.count = allCustomerItemsArray.size();
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			filteredCustomerItemsArray = (ArrayList<CustomerInfo>) results.values;

			notifyDataSetChanged();
			// The base adapter's own list is rebuilt to match the filtered list. An empty result
			// invalidates the view instead of refreshing it.
			clear();
			for (int i = 0, l = filteredCustomerItemsArray.size(); i < l; i++)
				add(filteredCustomerItemsArray.get(i));
			if (results.count > 0)
				notifyDataSetChanged();
			else
				notifyDataSetInvalidated();
		}
	}

	private String getValidStr(String str) {
		return (str == null) ? "" : str;
	}
	
	

}
