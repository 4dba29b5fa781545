/*
 * Application object for the whole app. It installs MultiDex while the base context is attached
 * and holds app-wide references to the cloud client, the local sync table and a first-login flag.
 * Other components set and read these through the application context. The references are null and
 * the flag is false until some component sets them.
 */
package com.zendenia.geolocatetracking;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;

public class Globals extends Application {

	/**
	 * Applying Multidex when attaching the base context
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Must run in attachBaseContext so that classes in secondary dex files can be loaded
		// before anything else uses them.
		MultiDex.install(this);
	}
	
	// Local sync table object referenced globally
	private MobileServiceSyncTable localSyncTableObj;
	// Cloud client Object referenced globally
	private MobileServiceClient cloudServiceClient;

	// First login flag
	private boolean isFirstTimeLogin;

	public void setLocalSyncTable(MobileServiceSyncTable localsynctbl) {
		localSyncTableObj = localsynctbl;
	}
	public MobileServiceSyncTable getLocalSyncTable() {
		return localSyncTableObj;
	}
	public void setCloudServiceClient(MobileServiceClient cloudserviceClient) {
		this.cloudServiceClient = cloudserviceClient;
	}
	
	public MobileServiceClient getCloudServiceClient() {
		return cloudServiceClient;
	}	
	public boolean isFirstTimeLogin() {
		return isFirstTimeLogin;
	}
	public void setIsFirstTimeLogin(boolean isFirst) {
		isFirstTimeLogin = isFirst;
	}
}
