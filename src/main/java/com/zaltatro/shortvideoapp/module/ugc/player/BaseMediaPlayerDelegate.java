/*
 * Drives a MediaPlayer, created by the subclass, through the host's lifecycle and a clip window.
 * prepareSource resets the player and starts async preparation. onPrepared sets the prepared flag,
 * and start, seek and toggle do nothing until that flag is set. onClipChanged stores the start and
 * end of the window. While the player is playing, a 100 ms polling runnable on the handler reports
 * progress within the window and loops back to its start once the end is reached. A TextureView's
 * SurfaceTexture is wrapped in a Surface for the player to render into, and onPlaybackChanged is a
 * hook called after each start or pause attempt.
 */
package com.zaltatro.shortvideoapp.module.ugc.player;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BasePresenter;
import com.zaltatro.fanxing.core.common.logger.FxLogger;
import com.zaltatro.shortvideoapp.common.CallStateListener;
import com.zaltatro.shortvideoapp.module.ugc.ClipListener;
import com.zaltatro.shortvideoapp.module.ugc.SeekListener;

import java.io.IOException;

/**
 * 播放器生命周期封装
 *
 * @param <T> 播放器的数据对象
 */
public abstract class BaseMediaPlayerDelegate<T> extends BasePresenter
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        TextureView.SurfaceTextureListener, CallStateListener.CallStateCallback, ClipListener {

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    /**
     * Set by onPrepared and cleared in onDestroy; it gates every playback control below.
     */
    private boolean prepared;
    protected Handler handler;
    /**
     * Clip start in milliseconds; seekToStart jumps here and progress is measured from here.
     */
    protected long startPosition;
    /**
     * Clip end in milliseconds; a value of 0 or less turns off the end check in the polling
     * runnable.
     */
    protected long endPosition;
    /**
     * Clip length used as the progress denominator; no progress is reported while it is 0.
     */
    private long duration;
    private SeekListener progressListener;
    protected T data;
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            // The loop ends itself once the player stops, so a paused player leaves nothing
            // polling.
            if (!mediaPlayer.isPlaying()) {
                handler.removeCallbacks(this);
                return;
            }
            long position = mediaPlayer.getCurrentPosition();
            // Example: with start 2000 and end 7000, a reading of 7000 calls onCompletion, which
            // seeks back to 2000 and plays again instead of scheduling another poll.
            if (position >= endPosition && endPosition > 0) {
                onCompletion(mediaPlayer);
            } else {
                // Removing before reposting keeps at most one pending copy of this runnable.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 100);
            }
            if (getProgressListener() != null && duration > 0) {
                // Example: start 2000, duration 5000 and position 4500 give (4500 - 2000) / 5000 =
                // 0.5.
                getProgressListener().onSpeedChanged((position - startPosition) * 1.0f / duration);
            }
        }
    };

    public BaseMediaPlayerDelegate(Activity activity, T data) {
        super(activity);
        this.data = data;
        // The Handler binds to the Looper of the thread running the constructor, so that thread
        // needs a Looper.
        handler = new Handler();
        // The abstract factory is called from the base constructor, before subclass fields are
        // initialised, so implementations must not rely on their own fields.
        mediaPlayer = createMediaPlayer();
    }

    protected abstract MediaPlayer createMediaPlayer();

    /**
     * The view this delegate draws in, once set.
     */
    protected View contentView;

    /**
     * The host's view reaches the delegate (attachView) through setRootView, which subclasses may
     * override to find their own part of it.
     */
    @Override
    public void attachView(View v) {
        setRootView(v);
        super.attachView(v);
    }

    public void setRootView(View root) {
        contentView = root;
    }

    public boolean isShowing() {
        // A view that is INVISIBLE or GONE counts as not showing, as does one that was never set.
        return contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    protected void prepareSource(String path) throws IOException {
        if (mediaPlayer != null) {
            // reset returns the player to idle so a new data source can be set even after earlier
            // playback; the listeners are registered again each time, and prepareAsync returns at
            // once with onPrepared following later.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepareAsync();
        }
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and resuming follow the host; before preparation startPlayback only refreshes
        // onPlaybackChanged.
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        startPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Listeners are cleared before release so no player callback reaches this delegate
            // after destruction.
            prepared = false;
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
        }
        if (surface != null) {
            surface.release();
        }
        // Stops any pending progress poll.
        handler.removeCallbacks(progressRunnable);
    }

    public SeekListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(SeekListener listener) {
        this.progressListener = listener;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    protected void pausePlayback() {
        // The poll is removed before pausing so no progress updates follow the pause.
        if (mediaPlayer != null && isPlaying()) {
            handler.removeCallbacks(progressRunnable);
            mediaPlayer.pause();
        }
        // The hook runs even when nothing changed, letting subclasses resync their controls.
        onPlaybackChanged();
    }

    protected void startPlayback() {
        if (mediaPlayer != null && isPrepared()) {
            // Removing before posting keeps a single poll loop, even if start is called while
            // already playing.
            handler.removeCallbacks(progressRunnable);
            mediaPlayer.start();
            handler.post(progressRunnable);
        }
        onPlaybackChanged();
    }

    protected void onPlaybackChanged() {

    }

    protected void seekToStart() {
        if (isPrepared()) {
            mediaPlayer.seekTo((int) startPosition);
        }
    }

    protected void togglePlayback() {
        // Taps before preparation are ignored.
        if (!isPrepared()) return;
        if (mediaPlayer != null) {
            if (isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    // ---------------------------------------- 实现各种事件回调 ----------------------------------------

    @Override
    public void onCallIdle() {

    }

    @Override
    public void onCallActive() {

    }

    @Override
    public void onClipChanged(long start, long end, long duration, int source) {
        // The new window replaces the old one, and playback is paused first; with source 0 it
        // restarts from the new start, and any other source leaves it paused where it is.
        this.startPosition = start;
        this.endPosition = end;
        this.duration = duration;
        pausePlayback();
        if (source == 0) {
            seekToStart();
            startPlayback();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Only marks readiness; starting playback is left to subclasses.
        prepared = true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Loops the clip: pause, jump to startPosition, play again. The polling runnable also
        // calls this when endPosition is reached.
        pausePlayback();
        seekToStart();
        startPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        FxLogger.log("SvUgcBaseDelegate", "called with: mp = " + mp
                + ", what = " + what + ", extra = " + extra);
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion, which restarts the clip.
        return false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d("SvUgcBaseDelegate", "onSurfaceTextureAvailable(): surface = " + surface + ", width = " + width
                + ", height = " + height);
        // If the same texture is delivered again, the old Surface wrapper is released before a new
        // one is made.
        if (surface.equals(this.surfaceTexture)) {
            if (this.surface != null) {
                this.surface.release();
            }
        }
        this.surfaceTexture = surface;
        // The wrapper is kept in a field so onDestroy can release it.
        this.surface = new Surface(surface);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(this.surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        FxLogger.log("SvUgcBaseDelegate", "called with: surface = " + surface
                + ", width = " + width + ", height = " + height);

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        FxLogger.log("SvUgcBaseDelegate", "called with: surface = " + surface);
        // Returning false means the TextureView leaves releasing the SurfaceTexture to its client.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
