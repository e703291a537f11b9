/*
 * Single-method callback that receives the codec's new output MediaFormat.
 */
package com.zaltatro.shortvideo.media.player;

import android.media.MediaFormat;

/**
 * Told when a codec's output format changes.
 */
public interface IFormatChangedCallback {
    void onFormatChanged(MediaFormat format);
}
