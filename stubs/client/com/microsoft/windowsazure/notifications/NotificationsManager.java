/*
 * Stand-in for the Azure notifications library over GCM, which no registry serves; GCM itself is
 * not rebuilt. Starting push handling remembers the app's handler and hands it this install's
 * registration id; NotificationsBroadcastReceiver hands it the messages.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class NotificationsManager {
	private static final String PREFERENCES = "com.microsoft.windowsazure.notifications";

	public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> handlerClass) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String registrationId = preferences.getString("registrationId", senderId + ":" + UUID.randomUUID());
		preferences.edit().putString("handler", handlerClass.getName()).putString("registrationId", registrationId).commit();
		handler(context).onRegistered(context, registrationId);
	}

	static NotificationsHandler handler(Context context) {
		String name = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("handler", null);
		try {
			return name == null ? null : (NotificationsHandler) Class.forName(name).newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
