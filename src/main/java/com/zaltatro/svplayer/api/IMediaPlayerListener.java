/*
 * Collects every IVideoPlayer event in one listener for a player view, so a caller registers once
 * instead of setting each IVideoPlayer listener. Only onError returns a value; unlike
 * IVideoPlayer.OnInfoListener, onInfo returns nothing.
 */
package com.zaltatro.svplayer.api;

import com.zaltatro.svplayer.IVideoPlayer;

/**
 * 播放视图的播放事件。
 */
public interface IMediaPlayerListener {

    void onPrepared(IVideoPlayer mp);

    void onFirstFrameDemux(IVideoPlayer mp);

    void onFirstFrameRender(IVideoPlayer mp);

    void onSeekComplete(IVideoPlayer mp);

    void onCompletion(IVideoPlayer mp);

    void onStopped(IVideoPlayer mp);

    boolean onError(IVideoPlayer mp, int what, int extra);

    void onInfo(IVideoPlayer mp, int what, int extra);

    void onBufferingStart(IVideoPlayer mp, int what, int extra);

    void onBufferingEnd(IVideoPlayer mp, int what);

    void onBufferingUpdate(IVideoPlayer mp, int percent);
}
