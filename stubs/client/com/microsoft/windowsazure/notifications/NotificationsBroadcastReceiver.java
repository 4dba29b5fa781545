/* Stand-in for the Azure notifications library over GCM (see NotificationsManager): hands a message's extras to the app's handler. */
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationsHandler handler = NotificationsManager.handler(context);
		if (handler != null) {
			handler.onReceive(context, intent.getExtras());
		}
	}
}
