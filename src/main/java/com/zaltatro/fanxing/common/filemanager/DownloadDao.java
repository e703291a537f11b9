/*
 * Stores downloaded song records in one SQLite table, svapp_song, keyed by a UNIQUE hash column,
 * and turns rows back into DownloadItem objects. Every DownloadDao shares one process-wide
 * DownloadDbHelper, so the database opens lazily on the first read or write, and closing it
 * through any instance closes it for all. replaceRecord rewrites a whole row. updateRecord and
 * updateStatus patch columns of an existing row, updateSingTime sets sing_time and bumps
 * sing_count, and queryItems reads one hash or the whole table.
 */
package com.zaltatro.fanxing.common.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.shortvideo.common.base.AppManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {

    private DownloadDbHelper dbHelper;

    private static class DownloadDbHelper extends SQLiteOpenHelper {

        private static class InstanceHolder {
            /**
             * Holder idiom: the JVM builds the helper once, on the first getInstance call, and
             * class initialisation makes that creation thread-safe.
             */
            private static final DownloadDbHelper instance = new DownloadDbHelper();
        }

        private DownloadDbHelper() {
            // Opens svapp_song.db against the application from AppManager at schema version 6;
            // raising the 6 makes existing installs run onUpgrade, which must then handle the
            // previous number.
            super(AppManager.getApplication(), "svapp_song.db", null, 6);
        }

        public static DownloadDbHelper getInstance() {
            return InstanceHolder.instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Drops any leftover table, then creates the current schema with all fifteen columns;
            // hash is UNIQUE, which replaceRecord depends on.
            db.execSQL("DROP TABLE IF EXISTS svapp_song");
            db.execSQL("CREATE TABLE svapp_song (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, size INTEGER, progress INTEGER, hash VARCHAR UNIQUE, path TEXT, duration INTEGER, bitRate INTEGER, singer TEXT, display_name TEXT, status INTEGER, song_id INTEGER, multi_track INTEGER, sing_time INTEGER, sing_count INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each branch moves the old table aside, recreates the version-6 schema and copies
            // rows back, filling columns the old version lacked with 0. For example, from version
            // 4 song_id is copied while multi_track, sing_time and sing_count become 0. Only old
            // versions 3, 4 and 5 are migrated here.
            if (oldVersion == 3) {
                // The rename, create, copy and drop run in one transaction, so the copied rows
                // commit together with the new table.
                db.beginTransaction();
                db.execSQL("ALTER TABLE svapp_song RENAME TO " + "svapp_song_temp" + ";");
                db.execSQL("CREATE TABLE svapp_song (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, size INTEGER, progress INTEGER, hash VARCHAR UNIQUE, path TEXT, duration INTEGER, bitRate INTEGER, singer TEXT, display_name TEXT, status INTEGER, song_id INTEGER, multi_track INTEGER, sing_time INTEGER, sing_count INTEGER);");
                // Positional copy: the SELECT list must match the new column order exactly, so a
                // new column needs a new literal here and in every other branch.
                db.execSQL("INSERT INTO svapp_song SELECT _id, name, size, progress, hash, path, duration, bitRate, singer, display_name, status, 0, 0, 0, 0 FROM " + "svapp_song_temp" + ";");
                db.execSQL("DROP TABLE IF EXISTS " + "svapp_song_temp");
                db.setTransactionSuccessful();
                db.endTransaction();
            } else if (oldVersion == 4) {
                db.beginTransaction();
                db.execSQL("ALTER TABLE svapp_song RENAME TO " + "svapp_song_temp" + ";");
                db.execSQL("CREATE TABLE svapp_song (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, size INTEGER, progress INTEGER, hash VARCHAR UNIQUE, path TEXT, duration INTEGER, bitRate INTEGER, singer TEXT, display_name TEXT, status INTEGER, song_id INTEGER, multi_track INTEGER, sing_time INTEGER, sing_count INTEGER);");
                db.execSQL("INSERT INTO svapp_song SELECT _id, name, size, progress, hash, path, duration, bitRate, singer, display_name, status, song_id, 0, 0, 0 FROM " + "svapp_song_temp" + ";");
                db.execSQL("DROP TABLE IF EXISTS " + "svapp_song_temp");
                db.setTransactionSuccessful();
                db.endTransaction();
            } else if (oldVersion == 5) {
                db.beginTransaction();
                db.execSQL("ALTER TABLE svapp_song RENAME TO " + "svapp_song_temp" + ";");
                db.execSQL("CREATE TABLE svapp_song (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, size INTEGER, progress INTEGER, hash VARCHAR UNIQUE, path TEXT, duration INTEGER, bitRate INTEGER, singer TEXT, display_name TEXT, status INTEGER, song_id INTEGER, multi_track INTEGER, sing_time INTEGER, sing_count INTEGER);");
                db.execSQL("INSERT INTO svapp_song SELECT _id, name, size, progress, hash, path, duration, bitRate, singer, display_name, status, song_id, multi_track, 0, 0 FROM " + "svapp_song_temp" + ";");
                db.execSQL("DROP TABLE IF EXISTS " + "svapp_song_temp");
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper's default downgrade throws, so opening a database stored at a
            // higher version fails.
            super.onDowngrade(db, oldVersion, newVersion);
        }

    }

    /**
     * The context argument is not used; the database always opens against AppManager's
     * application.
     */
    public DownloadDao(Context context) {
        dbHelper = DownloadDbHelper.getInstance();
    }

    /**
     * Passes every field of the item to replaceRecord, so zero and null fields are left out as
     * that method describes.
     */
    public void save(DownloadItem item) {
        replaceRecord(item.getName(),
                item.getSize(),
                item.getProgress(),
                item.getHash(),
                item.getPath(),
                item.getStatus(),
                item.getDuration(),
                item.getBitRate(),
                item.getSinger(),
                item.getDisplayName(),
                item.getSongId(),
                item.getMultiTrack());
    }

    /**
     * Builds the row from non-null strings and non-zero numbers only, so a real size or progress
     * of 0 is stored as NULL. hash, status and multi_track are always written.
     */
    public void replaceRecord(String name, int size, int progress, String hash, String path, int status, int duration, int bitRate, String singer, String displayName, int songId, int multiTrack) {
        ContentValues values = new ContentValues();
        if (name != null) {
            values.put("name", name);
        }
        if (size != 0) {
            values.put("size", size);
        }
        if (progress != 0) {
            values.put("progress", progress);
        }
        if (path != null) {
            values.put("path", path);
        }
        if (duration != 0) {
            values.put("duration", duration);
        }
        if (bitRate != 0) {
            values.put("bitRate", bitRate);
        }
        if (singer != null) {
            values.put("singer", singer);
        }
        if (displayName != null) {
            values.put("display_name", displayName);
        }
        if (songId != 0) {
            values.put("song_id", songId);
        }
        values.put("hash", hash);
        values.put("status", status);
        values.put("multi_track", multiTrack);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // replace deletes any row with the same unique hash and inserts a new one. Columns not put
        // above, including sing_time and sing_count, therefore start as NULL, and the row gets a
        // new _id instead of keeping the old values.
        db.replace("svapp_song", null, values);
    }

    /**
     * Patches the row whose hash matches, writing non-null strings, non-zero numbers and always
     * multi_track; progress, status and the sing columns stay untouched. Returns the number of
     * rows changed, which is 0 when no row has that hash.
     */
    public int updateRecord(String hash, String name, int size, String path, int duration, int bitRate, String singer, String displayName, int songId, int multiTrack) {
        ContentValues values = new ContentValues();
        if (name != null) {
            values.put("name", name);
        }
        if (size != 0) {
            values.put("size", size);
        }
        if (path != null) {
            values.put("path", path);
        }
        if (duration != 0) {
            values.put("duration", duration);
        }
        if (bitRate != 0) {
            values.put("bitRate", bitRate);
        }
        if (singer != null) {
            values.put("singer", singer);
        }
        if (displayName != null) {
            values.put("display_name", displayName);
        }
        if (songId != 0) {
            values.put("song_id", songId);
        }
        values.put("multi_track", multiTrack);
        int ret = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ret = db.update("svapp_song", values, "hash=?", new String[] { hash });
        return ret;
    }

    /**
     * One UPDATE sets sing_time and adds 1 to sing_count, so the increment happens inside SQL
     * rather than through a separate read and write. hash is bound as an argument, while the long
     * singTime is concatenated as a number.
     */
    public void updateSingTime(String hash, long singTime) {
        ContentValues values = new ContentValues();
        values.put("sing_time", singTime);
        StringBuilder sbUpdate = new StringBuilder(120);
        sbUpdate.append("UPDATE ")
                .append("svapp_song")
                .append(" SET ")
                .append("sing_time=" + singTime)
                .append(",")
                .append("sing_count=sing_count+1")
                .append(" WHERE ")
                .append("hash=?");
        dbHelper.getWritableDatabase().execSQL(sbUpdate.toString(), new Object[] { hash });
    }

    /**
     * Changes only the status column of the matching row; an unknown hash updates nothing and
     * nothing is reported.
     */
    public void updateStatus(String hash, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        dbHelper.getWritableDatabase().update("svapp_song", values, "hash=?", new String[] { hash });
    }

    /**
     * Returns the number of rows deleted: 1 when the hash existed, otherwise 0.
     */
    public int deleteRecord(String hash) {
        int ret = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ret = db.delete("svapp_song", "hash=?", new String[] { hash });
        return ret;
    }

    public List<DownloadItem> queryItems(String hash) {
        Cursor c;
        List<DownloadItem> items = new ArrayList<DownloadItem>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // A null or empty hash selects every row, which is how queryAll works.
        if (TextUtils.isEmpty(hash)) {
            c = db.query("svapp_song", null, null, null, null, null, null);
        } else {
            c = db.query("svapp_song", null, "hash=?", new String[] { hash }, null, null, null);
        }
        // Indexes are looked up once per query; getColumnIndex gives -1 for a column the cursor
        // lacks.
        int nameIdx = c.getColumnIndex("name");
        int sizeIdx = c.getColumnIndex("size");
        int progressIdx = c.getColumnIndex("progress");
        int hashIdx = c.getColumnIndex("hash");
        int pathIdx = c.getColumnIndex("path");
        int statusIdx = c.getColumnIndex("status");
        int durationIdx = c.getColumnIndex("duration");
        int bitRateIdx = c.getColumnIndex("bitRate");
        int singerIdx = c.getColumnIndex("singer");
        int displayIdx = c.getColumnIndex("display_name");
        int songIdx = c.getColumnIndex("song_id");
        int multiTrackIdx = c.getColumnIndex("multi_track");
        int singTimeIdx = c.getColumnIndex("sing_time");
        int singCountIdx = c.getColumnIndex("sing_count");
        // moveToFirst is false for an empty result, so an empty list comes back without entering
        // the loop.
        if (c.moveToFirst()) {
            do {
                DownloadItem item = new DownloadItem();
                item.setName(c.getString(nameIdx));
                item.setSize(c.getInt(sizeIdx));
                item.setProgress(c.getInt(progressIdx));
                item.setHash(c.getString(hashIdx));
                item.setPath(c.getString(pathIdx));
                item.setStatus(c.getInt(statusIdx));
                item.setDuration(c.getInt(durationIdx));
                item.setSinger(c.getString(singerIdx));
                item.setDisplayName(c.getString(displayIdx));
                item.setBitRate(c.getInt(bitRateIdx));
                item.setSongId(c.getInt(songIdx));
                // The three newest columns are guarded against an index of -1 and default to 0.
                item.setMultiTrack(multiTrackIdx >= 0 ? c.getInt(multiTrackIdx) : 0);
                item.setSingTime(singTimeIdx >= 0 ? c.getLong(singTimeIdx) : 0);
                item.setSingCount(singCountIdx >= 0 ? c.getInt(singCountIdx) : 0);
                items.add(item);
                c.moveToNext();
            } while (!c.isAfterLast());
        }
        // The cursor is closed before returning, and failures while closing are ignored.
        try {
            c.close();
        } catch (Exception e) {
        }
        return items;
    }

    public List<DownloadItem> queryAll() {
        return queryItems(null);
    }

    /**
     * Closes the shared helper for every DownloadDao; SQLiteOpenHelper reopens the database on the
     * next getReadableDatabase or getWritableDatabase call.
     */
    public void close() {
        try {
            dbHelper.close();
        } catch (Exception e) { }
    }

}
