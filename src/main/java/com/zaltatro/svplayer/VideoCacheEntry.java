/*
 * Keeps a Context statically for the video cache; MediaDownload reads it to choose a cache
 * directory.
 */
package com.zaltatro.svplayer;

import android.content.Context;

/**
 * 视频缓存的入口，保存应用上下文。
 */
public final class VideoCacheEntry {

    public static Context sAppContext;

    private VideoCacheEntry() {
    }

    public static void init(Context context) {
        if (context != null) {
            // The application Context is preferred so no Activity is kept alive; a null argument
            // leaves the stored value unchanged.
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
