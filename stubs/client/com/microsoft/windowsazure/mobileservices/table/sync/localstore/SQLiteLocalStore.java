/*
 * Stand-in for the Azure Mobile Services client library (see MobileServiceClient): the offline
 * store, a SQLite database with one table per defined table (text columns) and a queue of the
 * operations that push has not sent yet.
 */
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SQLiteLocalStore extends SQLiteOpenHelper {
	private static final String OPERATIONS = "__operations";
	private final Map<String, Set<String>> tables = new HashMap<String, Set<String>>();

	public SQLiteLocalStore(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, dbName, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + OPERATIONS + " (seq INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, table_name TEXT, item TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void defineTable(String name, Map<String, ColumnDataType> columns) throws MobileServiceLocalStoreException {
		Set<String> names = new HashSet<String>(columns.keySet());
		names.add("id");
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (id TEXT PRIMARY KEY");
		for (String column : names) {
			// Every column is created as TEXT whatever type was given, where the library maps each
			// ColumnDataType to its own SQLite type.
			sql.append(column.equals("id") ? "" : ", " + column + " TEXT");
		}
		try {
			getWritableDatabase().execSQL(sql.append(")").toString());
		} catch (SQLException e) {
			throw new MobileServiceLocalStoreException(e);
		}
		tables.put(name, names);
	}

	public void upsert(String table, JsonObject row) {
		ContentValues values = new ContentValues();
		for (String column : tables.get(table)) {
			if (row.has(column) && !row.get(column).isJsonNull()) {
				values.put(column, row.get(column).getAsString());
			}
		}
		getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delete(String table, String id) {
		getWritableDatabase().delete(table, "id = ?", new String[] { id });
	}

	public List<JsonObject> read(String table, Map<String, String> conditions) {
		StringBuilder where = new StringBuilder();
		for (String column : conditions.keySet()) {
			where.append(where.length() == 0 ? "" : " AND ").append(column).append(" = ?");
		}
		Cursor cursor = getReadableDatabase().query(table, null, where.length() == 0 ? null : where.toString(),
				conditions.values().toArray(new String[0]), null, null, null);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		while (cursor.moveToNext()) {
			JsonObject row = new JsonObject();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				if (!cursor.isNull(i)) {
					// Values come back as JSON strings, so a stored 5 reads as "5", and null
					// columns are left out of the row; the library converts each value by its
					// column type.
					row.addProperty(cursor.getColumnName(i), cursor.getString(i));
				}
			}
			rows.add(row);
		}
		cursor.close();
		return rows;
	}

	public void enqueue(String kind, String table, JsonObject item) {
		ContentValues values = new ContentValues();
		values.put("kind", kind);
		values.put("table_name", table);
		values.put("item", item.toString());
		getWritableDatabase().insert(OPERATIONS, null, values);
	}

	public List<TableOperation> pendingOperations() {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT seq, kind, table_name, item FROM " + OPERATIONS + " ORDER BY seq", null);
		List<TableOperation> operations = new ArrayList<TableOperation>();
		while (cursor.moveToNext()) {
			operations.add(new TableOperation(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
					JsonParser.parseString(cursor.getString(3)).getAsJsonObject()));
		}
		cursor.close();
		return operations;
	}

	public void removeOperation(TableOperation operation) {
		getWritableDatabase().delete(OPERATIONS, "seq = ?", new String[] { String.valueOf(operation.getSequence()) });
	}
}
