package com.zaltatro.datacollect.base.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.datacollect.SdkConfig;
import com.zaltatro.datacollect.util.AppContext;
import com.zaltatro.datacollect.util.DbColumnChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps reports in a small database until they are sent, so nothing is lost when the process
 * ends (a crash is saved while the process dies and sent on the next start).
 */
public class CacheManager extends SQLiteOpenHelper {
    private static final String TABLE = "cache";
    private static volatile CacheManager instance;

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    private CacheManager(Context context) {
        super(context, "datacollect.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, save_key TEXT, type TEXT, data TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!DbColumnChecker.hasColumn(db, TABLE, "save_key")) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    public int getClientId() {
        return SdkConfig.clientType;
    }

    public synchronized void save(CacheItem item) {
        ContentValues values = new ContentValues();
        values.put("save_key", item.getSaveKey());
        values.put("type", item.getType());
        values.put("data", item.getData());
        values.put("time", item.getTime());
        item.id = getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Items of one save key, oldest first; an empty type takes every type.
     */
    public synchronized List<CacheItem> load(String saveKey, String type) {
        List<CacheItem> items = new ArrayList<CacheItem>();
        boolean anyType = type == null || type.length() == 0;
        Cursor cursor = getReadableDatabase().query(TABLE, null,
                anyType ? "save_key = ?" : "save_key = ? AND type = ?",
                anyType ? new String[]{saveKey} : new String[]{saveKey, type}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                CacheItem item = new CacheItem(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getLong(4));
                item.id = cursor.getLong(0);
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public synchronized void remove(List<CacheItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        for (CacheItem item : items) {
            db.delete(TABLE, "_id = ?", new String[]{String.valueOf(item.id)});
        }
    }
}
