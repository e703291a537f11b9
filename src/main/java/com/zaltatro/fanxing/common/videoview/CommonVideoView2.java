/*
 * Each method passes straight through to the VideoView call of the same meaning; releasePlayback
 * calls stopPlayback, which stops and releases the underlying media player.
 */
package com.zaltatro.fanxing.common.videoview;

import android.content.Context;
import android.widget.VideoView;

/**
 * The platform video view with the playback calls the clipping screen uses.
 */
public class CommonVideoView2 extends VideoView {

    public CommonVideoView2(Context context) {
        super(context);
    }

    public boolean isVideoPlaying() {
        return isPlaying();
    }

    public void startPlayback() {
        start();
    }

    public void pausePlayback() {
        pause();
    }

    public void releasePlayback() {
        stopPlayback();
    }

    public void seekToPosition(int millis) {
        seekTo(millis);
    }
}
