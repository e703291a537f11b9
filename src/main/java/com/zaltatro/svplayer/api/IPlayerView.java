/*
 * Describes a view that owns a player. It takes a DataSource, sends playback events to one
 * IMediaPlayerListener and reports the surface lifecycle through ISurfaceUpdateListener. It also
 * exposes the controls and queries of IVideoPlayer, along with view-level extras such as display
 * size and a view id.
 */
package com.zaltatro.svplayer.api;

import android.content.Context;

import com.zaltatro.svplayer.DataSource;

/**
 * 播放视图。
 */
public interface IPlayerView {

    interface ISurfaceUpdateListener {
        void onSurfaceAvailable();

        void onSurfaceUpdate();

        /**
         * The method is spelled onSurfaceDestory, and implementers must use that exact name.
         */
        void onSurfaceDestory();
    }

    void setDataSource(Context context, DataSource dataSource);

    void setPlayerListener(IMediaPlayerListener listener);

    void setSurfaceUpdateListener(ISurfaceUpdateListener listener);

    void prepareAsync();

    void startPlay();

    void pausePlay();

    void stopPlay();

    void seekTo(int msec);

    void seekTo(int msec, int mode);

    void releaseSurface();

    boolean isInPlaybackState();

    boolean isPlaying();

    boolean isPausing();

    int getPlayState();

    long getPlayPositionMs();

    long getPlayDurationMs();

    int getVideoWidth();

    int getVideoHeight();

    int getDisplayWidth();

    int getDisplayHeight();

    long getBitRate();

    String getComment();

    long getSVPlayerViewID();

    void setVolume(float volume);

    void setClockPts(long pts);
}
