/*
 * init registers a single observer on the video content URI, and every change is passed on to the
 * current listener. query returns a deferred Observable that, on subscription, reads every video
 * sorted by date added and copies at most count rows into an in-memory MatrixCursor. release
 * unregisters the observer and drops the listener, after which init can register again.
 */
package com.zaltatro.shortvideoapp.module.media;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.zaltatro.shortvideo.common.base.AppManager;

import java.util.concurrent.Callable;

/**
 * Reads the newest videos of the device's media store and tells its listener when they change.
 * The cursor holds the video id (column 0) and its file path (column 1), newest first.
 */
public class MediaLoader {

    public interface OnContentChangedListener {
        void onContentChanged(boolean selfChange, Uri uri);
    }

    private OnContentChangedListener listener;
    private ContentObserver observer;

    public void init() {
        // Registers at most once until release.
        if (observer != null) {
            return;
        }
        // The main-looper handler delivers onChange on the UI thread.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // The listener may be set after init or cleared by release, so it is read on each
                // change.
                if (listener != null) {
                    listener.onContentChanged(selfChange, uri);
                }
            }
        };
        // true also reports changes to individual videos under this URI.
        resolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void setListener(OnContentChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The newest count videos; the caller closes the cursor.
     */
    public rx.Observable<Cursor> query(final int count) {
        // The query runs only on subscription, on whatever thread the subscriber chooses.
        return rx.Observable.fromCallable(new Callable<Cursor>() {
            @Override
            public Cursor call() {
                Cursor cursor = resolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA},
                        null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                // A null cursor from the resolver is emitted as a null item, so subscribers must
                // check for it.
                if (cursor == null) {
                    return null;
                }
                // The columns are the projection's two, the id and the file path.
                android.database.MatrixCursor newest = new android.database.MatrixCursor(cursor.getColumnNames());
                // Stops at count rows or at the end. For example, count 3 with 10 videos gives the
                // 3 newest, and count 0 gives an empty cursor.
                while (newest.getCount() < count && cursor.moveToNext()) {
                    newest.addRow(new Object[]{cursor.getLong(0), cursor.getString(1)});
                }
                // The source is closed here, and only the in-memory copy goes to the caller.
                cursor.close();
                return newest;
            }
        });
    }

    public void release() {
        if (observer != null) {
            resolver().unregisterContentObserver(observer);
            // Cleared so that a later init registers again.
            observer = null;
        }
        // The listener is dropped too, so setListener must be called again after a new init.
        listener = null;
    }

    private static ContentResolver resolver() {
        return AppManager.getApplication().getContentResolver();
    }
}
