/*
 * Adapts the platform MediaPlayer to IVideoPlayer. It forwards MediaPlayer callbacks to the
 * IVideoPlayer listeners and keeps its own state field. Public methods check that field before
 * touching the MediaPlayer, so a call in the wrong state is ignored or reported as an error
 * instead of reaching MediaPlayer's IllegalStateException. The field is volatile because
 * MediaPlayer callbacks may run on another thread than the caller. stop releases the MediaPlayer,
 * after which the object cannot play again.
 */
package com.zaltatro.svplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.zaltatro.svplayer.log.PlayerLog;
import com.zaltatro.svplayer.videocache.HttpUtils;

/**
 * 以系统 MediaPlayer 实现的 IVideoPlayer。
 */
public class MediaPlayerWrapper implements IVideoPlayer {

    private static final String TAG = "MediaPlayerWrapper";

    private MediaPlayer mediaPlayer;
    /**
     * Set by setDataSource, prepareAsync, start, pause and stop, and by the prepared, completion
     * and error callbacks.
     */
    private volatile int state = STATE_IDLE;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnFirstFrameRenderListener onFirstFrameRenderListener;
    private OnFirstFrameDemuxListener onFirstFrameDemuxListener;
    private OnStoppedListener onStoppedListener;

    /**
     * Every callback is registered once. Each one reads the listener field at the moment it fires,
     * so listeners may be set before or after construction.
     */
    public MediaPlayerWrapper() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Being prepared also counts as the first demuxed frame here, so onFirstFrameDemux
                // fires just before onPrepared.
                state = STATE_PREPARED;
                if (onFirstFrameDemuxListener != null) {
                    onFirstFrameDemuxListener.onFirstFrameDemux(MediaPlayerWrapper.this);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(MediaPlayerWrapper.this);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // MediaPlayer can follow an unhandled error with onCompletion; this guard keeps
                // the state at ERROR and hides that completion from listeners.
                if (state == STATE_ERROR) {
                    return;
                }
                state = STATE_COMPLETED;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(MediaPlayerWrapper.this);
                }
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(MediaPlayerWrapper.this);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                PlayerLog.e(TAG, "onError what=" + what + " extra=" + extra);
                // The listener's answer is returned. With no listener the result is true, marking
                // the error handled so MediaPlayer does not follow it with onCompletion.
                state = STATE_ERROR;
                if (onErrorListener != null) {
                    return onErrorListener.onError(MediaPlayerWrapper.this, what, extra);
                }
                return true;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering start, buffering end and video rendering start go to their own
                // listeners; every info code, those three included, is then also passed to
                // onInfoListener.
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (onBufferingUpdateListener != null) {
                        onBufferingUpdateListener.onBufferingStart(MediaPlayerWrapper.this, what, extra);
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (onBufferingUpdateListener != null) {
                        onBufferingUpdateListener.onBufferingEnd(MediaPlayerWrapper.this, what);
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    if (onFirstFrameRenderListener != null) {
                        onFirstFrameRenderListener.onFirstFrameRender(MediaPlayerWrapper.this);
                    }
                }
                // false when no info listener is set.
                return onInfoListener != null && onInfoListener.onInfo(MediaPlayerWrapper.this, what, extra);
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(MediaPlayerWrapper.this, percent);
                }
            }
        });
    }

    @Override
    public void setDataSource(Context context, PlayerParam param) {
        try {
            // HTTP(S) addresses use the Context/Uri overload when a Context is available;
            // everything else, including a null Context, uses the plain path overload.
            if (HttpUtils.isHTTPSource(param.path) && context != null) {
                mediaPlayer.setDataSource(context, Uri.parse(param.path));
            } else {
                mediaPlayer.setDataSource(param.path);
            }
            // Video-only playback mutes both channels; the audio track is still decoded.
            if (param.playVideoOnly) {
                mediaPlayer.setVolume(0f, 0f);
            }
            // Any exception from MediaPlayer, such as a bad path or a wrong state, leaves ERROR,
            // which prepareAsync later reports to the error listener.
            state = STATE_INITIALIZED;
        } catch (Exception e) {
            PlayerLog.e(TAG, "setDataSource failed: " + e);
            state = STATE_ERROR;
        }
    }

    @Override
    public void setSurface(Surface surface, int width, int height) {
        // Skipped after stop because the MediaPlayer is released. Width and height are not needed,
        // since MediaPlayer scales to the Surface.
        if (state != STATE_STOPPED) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
        // 画面按Surface尺寸缩放，无需处理
    }

    @Override
    public void releaseSurface() {
        if (state != STATE_STOPPED) {
            mediaPlayer.setSurface(null);
        }
    }

    @Override
    public void prepareAsync() {
        // Only INITIALIZED may prepare. From ERROR the earlier failure is reported now as
        // MEDIA_ERROR_UNKNOWN; any other state returns silently.
        if (state != STATE_INITIALIZED) {
            if (state == STATE_ERROR && onErrorListener != null) {
                onErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return;
        }
        try {
            // The state is set before the call, so a prepared callback that arrives quickly is not
            // overwritten back to PREPARING.
            state = STATE_PREPARING;
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            state = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public void start() {
        // Calling start from STARTED just repeats the call. From COMPLETED, MediaPlayer plays
        // again from the beginning.
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETED || state == STATE_STARTED) {
            mediaPlayer.start();
            state = STATE_STARTED;
        }
    }

    @Override
    public void pause() {
        // Only a playing player can pause; every other state is ignored.
        if (state == STATE_STARTED) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
        }
    }

    @Override
    public void stop() {
        // Later calls return here, so the stopped listener fires at most once.
        if (state == STATE_STOPPED) {
            return;
        }
        try {
            // stop is tried first and its IllegalStateException ignored; release then always runs.
            mediaPlayer.stop();
        } catch (IllegalStateException ignored) {
            // 未准备好的播放器不能stop，直接释放
        }
        mediaPlayer.release();
        state = STATE_STOPPED;
        if (onStoppedListener != null) {
            onStoppedListener.onStopped(this);
        }
    }

    /**
     * @param mode 0 跳到附近关键帧，其他值精确跳转
     */
    @Override
    public void seekTo(int msec, int mode) {
        // Seeking needs loaded media; in any other state the request is dropped and no
        // seek-complete callback follows.
        if (state != STATE_PREPARED && state != STATE_STARTED && state != STATE_PAUSED && state != STATE_COMPLETED) {
            return;
        }
        if (mode == 0) {
            mediaPlayer.seekTo(msec);
        } else {
            // The two-argument seekTo with SEEK_CLOSEST needs API level 26.
            mediaPlayer.seekTo(msec, MediaPlayer.SEEK_CLOSEST);
        }
        // The app loops a finished video by seeking it to 0 (the engine plays on from there).
        if (state == STATE_COMPLETED) {
            start();
        }
    }

    @Override
    public int getPlayState() {
        return state;
    }

    /**
     * These are the states in which the getters below query the MediaPlayer; in every other state
     * they return 0 without calling it.
     */
    private boolean hasMedia() {
        return state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED || state == STATE_COMPLETED;
    }

    @Override
    public long getCurrentPosition() {
        return hasMedia() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return hasMedia() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getVideoWidth() {
        return hasMedia() ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return hasMedia() ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public long getBitRate() {
        // MediaPlayer gives no bit rate here, so 0 is returned, which the interface defines as
        // unknown.
        return 0;
    }

    @Override
    public String getComment() {
        return null;
    }

    @Override
    public void setVolume(float volume) {
        if (state != STATE_STOPPED) {
            // The same volume is applied to the left and right channels.
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void setClockPts(long pts) {
        // 系统播放器使用自身时钟
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnFirstFrameRenderListener(OnFirstFrameRenderListener listener) {
        onFirstFrameRenderListener = listener;
    }

    @Override
    public void setOnFirstFrameDemuxListener(OnFirstFrameDemuxListener listener) {
        onFirstFrameDemuxListener = listener;
    }

    @Override
    public void setOnStoppedListener(OnStoppedListener listener) {
        onStoppedListener = listener;
    }
}
