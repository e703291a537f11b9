/*
 * Callback reporting a changed clip range: start, end, duration and audio mode.
 */
package com.zaltatro.shortvideoapp.module.ugc;

public interface ClipListener {
    void onClipChanged(long startTime, long endTime, long duration, int audioMode);
}
