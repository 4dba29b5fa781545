/*
 * Stand-in for the Azure Mobile Services client library, which no registry serves: only the
 * members this app calls. Every call is an HTTP request to the service URL, carrying the
 * application key; the cloud stand-in server (stubs/server) answers them.
 */
package com.microsoft.windowsazure.mobileservices;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.authentication.MobileServiceUser;
import com.microsoft.windowsazure.mobileservices.notifications.MobileServicePush;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MobileServiceClient {
	public static final Gson GSON = new Gson();

	private final URL appUrl;
	private final String appKey;
	private final Context context;
	/**
	 * Unlike the library, where the current user is null until a login, this stub always holds an
	 * anonymous user with a random token.
	 */
	private final MobileServiceUser currentUser = new MobileServiceUser("anonymous:" + UUID.randomUUID());
	private final MobileServiceSyncContext syncContext = new MobileServiceSyncContext(this);

	public MobileServiceClient(String appUrl, String appKey, Context context) throws MalformedURLException {
		this.appUrl = new URL(appUrl.endsWith("/") ? appUrl : appUrl + "/");
		this.appKey = appKey;
		this.context = context;
		currentUser.setAuthenticationToken(UUID.randomUUID().toString());
	}

	public <E> MobileServiceTable<E> getTable(String name, Class<E> type) {
		return new MobileServiceTable<E>(getTable(name), type);
	}

	public MobileServiceJsonTable getTable(String name) {
		return new MobileServiceJsonTable(this, name);
	}

	public <E> MobileServiceSyncTable<E> getSyncTable(String name, Class<E> type) {
		return new MobileServiceSyncTable<E>(syncContext, name, type);
	}

	public MobileServiceSyncContext getSyncContext() {
		return syncContext;
	}

	public MobileServiceUser getCurrentUser() {
		return currentUser;
	}

	public MobileServicePush getPush() {
		return new MobileServicePush(this);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Sends one request to the service; a 412 carries the server's current row.
	 */
	public JsonElement invoke(String method, String path, JsonElement body, String version) throws MobileServiceException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(appUrl, path).openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("X-ZUMO-APPLICATION", appKey);
			if (version != null) {
				connection.setRequestProperty("If-Match", version);
			}
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int status = connection.getResponseCode();
			String text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
			JsonElement result = text.isEmpty() ? null : JsonParser.parseString(text);
			if (status == 412) {
				throw new MobileServicePreconditionFailedExceptionJson(result.getAsJsonObject());
			}
			if (status >= 400) {
				throw new MobileServiceException(method + " " + path + " failed: HTTP " + status + " " + text);
			}
			return result;
		} catch (IOException e) {
			throw new MobileServiceException(e);
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
