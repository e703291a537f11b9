/*
 * Persists string settings in the SQLite table svapp_FxCfg, one row per key, through a single
 * shared instance. Each synchronized put or get opens a writable database, runs its query, and
 * closes the cursor and the database in finally. Errors are printed and swallowed.
 */
package com.zaltatro.fanxing.core.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class FxConfigStore {
	private Context appContext = null;
	private SQLiteHelper dbHelper = null;
	/**
	 * Created from the context of the first getInstance call, and later contexts are ignored.
	 */
	private static FxConfigStore instance = null;

	/**
	 * A null context leaves both fields null.
	 */
	private FxConfigStore(Context context) {
		if (context != null) {
			appContext = context.getApplicationContext();
			dbHelper = new SQLiteHelper(appContext);
		}
	}

	public static synchronized FxConfigStore getInstance(Context context) {
		if (instance == null) {
			instance = new FxConfigStore(context);
		}
		return instance;
	}

	/**
	 * Upserts key: a null value is stored as "", so get returns "" for it and not null.
	 */
	public synchronized void put(String key, String value) {
		if (dbHelper == null || TextUtils.isEmpty(key)) {
			dbHelper = new SQLiteHelper(appContext);
		}
		if (value == null) {
			value = "";
		}

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			cursor = db.query("svapp_FxCfg", new String[] { "CfgKey" },
					"CfgKey=?", new String[] { key }, null, null, null);
			int rowCount = 0;
			if (cursor != null) {
				rowCount = cursor.getCount();
			}
			ContentValues values = new ContentValues();
			values.put("CfgKey", key);
			values.put("CfgValue", value);
			// An existing key is updated, which also rewrites any duplicate rows, and a new key is
			// inserted.
			if (rowCount > 0) {
				db.update("svapp_FxCfg", values, "CfgKey=?",
						new String[] { key });
			} else {
				db.insert("svapp_FxCfg", null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns the first matching value, or null when there is no row or the query fails.
	 */
	public synchronized String get(String key) {
		if (dbHelper == null || TextUtils.isEmpty(key)) {
			dbHelper = new SQLiteHelper(appContext);
		}

		SQLiteDatabase db = null;
		Cursor cursor = null;
		String value = null;
		try {
			db = dbHelper.getWritableDatabase();
			cursor = db.query("svapp_FxCfg", new String[] { "CfgKey",
					"CfgValue" }, "CfgKey=?", new String[] { key }, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				value = cursor.getString(cursor.getColumnIndex("CfgValue"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return value;
	}

	class SQLiteHelper extends SQLiteOpenHelper {
		public SQLiteHelper(Context context) {
			super(context, "svapp_FxCfg.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS svapp_FxCfg(" + "_id" + " "
					+ "INTEGER" + " " + "PRIMARY" + " " + "KEY" + " "
					+ "AUTOINCREMENT" + "," + "CfgKey" + " " + "TEXT" + ","
					+ "CfgValue" + " " + "TEXT" + ");");
		}

		/**
		 * Drops the table and recreates it, so every stored setting is lost when the version rises
		 * above 1.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + "svapp_FxCfg");
			onCreate(db);
		}
	}
}
