/*
 * Module start-up, which only stores the Context for the video cache through VideoCacheEntry.
 */
package com.zaltatro.svplayer;

import android.content.Context;

/**
 * 播放器模块初始化。
 */
public final class SVPlayerEntry {

    private SVPlayerEntry() {
    }

    public static void init(Context context) {
        VideoCacheEntry.init(context);
    }
}
