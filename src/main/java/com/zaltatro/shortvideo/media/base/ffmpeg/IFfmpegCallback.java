/*
 * Callback type for the event bundles of a native ffmpeg run; VideoUnion reads the "frame_pts"
 * value from them to work out progress.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg;

import android.os.Bundle;

/**
 * Receives the event bundles (such as "frame_pts") that the native ffmpeg run reports through
 * FFmpegCmd.onEventCallback.
 */
public interface IFfmpegCallback {
    void onCallback(Bundle result);
}
