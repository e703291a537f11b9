/*
 * Defines the contract for a video player: a data source given as PlayerParam, an output Surface,
 * asynchronous prepare, then start, pause, seek and stop, plus state and media queries and one
 * listener per kind of event. getPlayState returns a STATE_ constant. MediaPlayerWrapper moves
 * through these from IDLE to INITIALIZED, PREPARING and PREPARED, then among STARTED, PAUSED and
 * COMPLETED, with ERROR and STOPPED as exits. Each setter holds a single listener, so a new one
 * replaces the old.
 */
package com.zaltatro.svplayer;

import android.content.Context;
import android.view.Surface;

/**
 * 视频播放器。
 */
public interface IVideoPlayer {

    /** getPlayState 的取值 */
    int STATE_IDLE = 0;
    int STATE_INITIALIZED = 1;
    int STATE_PREPARING = 2;
    int STATE_PREPARED = 3;
    int STATE_STARTED = 4;
    int STATE_PAUSED = 5;
    int STATE_COMPLETED = 6;
    int STATE_ERROR = 7;
    int STATE_STOPPED = 8;

    interface OnPreparedListener {
        void onPrepared(IVideoPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IVideoPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IVideoPlayer mp);
    }

    interface OnErrorListener {
        /**
         * The returned boolean goes back to the underlying player and tells it whether the error
         * was handled.
         */
        boolean onError(IVideoPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IVideoPlayer mp, int what, int extra);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IVideoPlayer mp, int percent);

        /**
         * Buffering start and end are split out of the info events, while onBufferingUpdate
         * carries the buffered percentage.
         */
        void onBufferingStart(IVideoPlayer mp, int what, int extra);

        void onBufferingEnd(IVideoPlayer mp, int what);
    }

    interface OnFirstFrameRenderListener {
        void onFirstFrameRender(IVideoPlayer mp);
    }

    interface OnFirstFrameDemuxListener {
        void onFirstFrameDemux(IVideoPlayer mp);
    }

    interface OnStoppedListener {
        void onStopped(IVideoPlayer mp);
    }

    void setDataSource(Context context, PlayerParam param);

    void setSurface(Surface surface, int width, int height);

    void onSurfaceTextureSizeChanged(int width, int height);

    void releaseSurface();

    void prepareAsync();

    void start();

    void pause();

    /** 停止并释放播放器，之后不能再使用 */
    void stop();

    /**
     * In MediaPlayerWrapper, mode 0 seeks to a nearby key frame and any other value seeks to the
     * exact position.
     */
    void seekTo(int msec, int mode);

    int getPlayState();

    /**
     * Position and duration are in milliseconds; MediaPlayerWrapper returns 0 while no media is
     * loaded.
     */
    long getCurrentPosition();

    long getDuration();

    int getVideoWidth();

    int getVideoHeight();

    /** 码率，bit/s；未知时为0 */
    long getBitRate();

    String getComment();

    void setVolume(float volume);

    /** 以外部时钟同步播放进度 */
    void setClockPts(long pts);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnFirstFrameRenderListener(OnFirstFrameRenderListener listener);

    void setOnFirstFrameDemuxListener(OnFirstFrameDemuxListener listener);

    void setOnStoppedListener(OnStoppedListener listener);
}
