/*
 * Handles the token-expiry alarm that Settings schedules. It shows a toast, deletes the stored
 * authentication info through DataBaseHelper, and removes all WebView cookies.
 */
package com.zendenia.geolocatetracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

public class ServiceSchedular extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		DataBaseHelper dataBaseObj = new DataBaseHelper(context);

		Toast.makeText(context, "Geolocate token is about to expire. ", Toast.LENGTH_LONG).show();
		dataBaseObj.deleteAuthInfo();
		clearCookies(context);
	}
	
	public void clearCookies(Context context) 
	{      

		CookieSyncManager.createInstance( context );
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie(); 
	}

}
