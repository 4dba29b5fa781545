/*
 * Stand-in for the Azure Mobile Services client library (see MobileServiceClient). A query runs
 * off the main thread, queued behind the app's earlier AsyncTasks, and calls back on the main thread.
 */
package com.microsoft.windowsazure.mobileservices.table.query;

import android.os.AsyncTask;

import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.TableQueryCallback;

import java.util.List;

public class ExecutableQuery<E> extends Query {
	private final MobileServiceTable<E> table;

	public ExecutableQuery(MobileServiceTable<E> table) {
		this.table = table;
	}

	@Override
	public ExecutableQuery<E> field(String name) {
		super.field(name);
		return this;
	}

	@Override
	public ExecutableQuery<E> eq(Object value) {
		super.eq(value);
		return this;
	}

	public void execute(final TableQueryCallback<E> callback) {
		new AsyncTask<Void, Void, Void>() {
			private List<E> result;
			private Exception exception;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					result = table.select(ExecutableQuery.this);
				} catch (Exception e) {
					exception = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void nothing) {
				callback.onCompleted(result, result == null ? 0 : result.size(), exception, null);
			}
		}.execute();
	}
}
