/*
 * Declares playback controls (play, pause, seek, position, release) over a FrameProvider source,
 * with a listener called on completion.
 */
package com.zaltatro.fanxing.shortvideo.localvideo.thumbnail;

import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;

public interface PlaybackControl {

    void setPosition(int postion);

    void play();

    void pause();

    void seekTo(long time);

    void release();

    void setSource(FrameProvider source);

    FrameProvider getSource();

    interface PlaybackListener {

        void onCompleted();

    }

}
