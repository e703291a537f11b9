/*
 * Delivers player events to registered listeners on the Looper given at construction. Senders post
 * Messages whose what is a MEDIA_ code. For a size change arg1 and arg2 carry width and height;
 * for errors and info they carry what and extra. handleMessage routes each code to a private
 * method, which passes the player to the matching listener. Events with no listener set, and
 * unknown codes, are dropped.
 */
package com.zaltatro.shortvideo.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnRenderStartListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekListener;
import com.zaltatro.shortvideo.media.player.listener.OnVideoSizeChangedListener;

import java.lang.ref.WeakReference;

public class EventHandler extends Handler {
    public static final String TAG = EventHandler.class.getSimpleName();
    public static final int MEDIA_PREPARED = 1;//准备完成
    public static final int MEDIA_PLAYBACK_COMPLETE = 2;//播放完成
    public static final int MEDIA_SEEK_START = 3;//seek开始
    public static final int MEDIA_SEEK_COMPLETE = 4;//seek完成
    public static final int MEDIA_SET_VIDEO_SIZE = 5;//设置视频大小
    public static final int MEDIA_RENDER_START = 6;//渲染开始
    /**
     * The code PlaybackThread passes to EditPlayer.sendEventMessage when a command fails.
     */
    public static final int MEDIA_ERROR = 100;//error出错
    public static final int MEDIA_INFO = 200;//信息

    private OnPreparedListener mEventPreparedListener = null;
    private OnCompletionListener mEventCompletionListener = null;
    private OnSeekListener mEventSeekListener = null;
    private OnSeekCompleteListener mEventSeekCompleteListener = null;
    private OnErrorListener mEventErrorListener = null;
    private OnInfoListener mEventInfoListener = null;
    private OnVideoSizeChangedListener mEventVideoSizeChangedListener = null;
    private OnRenderStartListener mEventRenderStartListener = null;

    /**
     * Weak, so queued Messages, which reference this Handler, do not keep the player alive. Once
     * the player is collected, later events are logged and dropped.
     */
    private WeakReference<EditPlayer> mEditPlayerReference;

    public EventHandler(EditPlayer editPlayer, Looper looper) {
        super(looper);
        mEditPlayerReference = new WeakReference<EditPlayer>(editPlayer);
    }

    @Override
    public void handleMessage(Message msg) {
        EditPlayer editPlayer = mEditPlayerReference.get();
        if (editPlayer == null) {
            SVLog.e(TAG, "editPlayer is null,what:" + msg.what + "arg1:" + msg.arg1 + ",arg2:" + msg.arg2);
            return;
        }
        switch (msg.what) {
            case MEDIA_PREPARED:
                SVLog.i(TAG, "onPrepared");
                onPrepared();
                return;

            case MEDIA_PLAYBACK_COMPLETE:
                SVLog.i(TAG, "onPlaybackComplete");
                onPlaybackComplete();
                return;

            case MEDIA_SEEK_START:
                SVLog.i(TAG, "onSeekStart");
                onSeekStart();
                return;

            case MEDIA_SEEK_COMPLETE:
                SVLog.i(TAG, "onSeekComplete");
                onSeekComplete();
                return;

            case MEDIA_SET_VIDEO_SIZE:
                SVLog.i(TAG, "onVideoSizeChanged");
                // arg1 is the width and arg2 the height.
                onVideoSizeChanged(msg.arg1, msg.arg2);
                return;

            case MEDIA_RENDER_START:
                onRenderStart();
                return;

            case MEDIA_ERROR:
                SVLog.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                // arg1 and arg2 become the listener's what and extra.
                onError(msg.arg1, msg.arg2);
                return;

            case MEDIA_INFO:
                onInfo(msg.arg1, msg.arg2);
                return;

            // Unknown codes are ignored without logging.
            default:
                return;
        }
    }

    /**
     * seek开始时发送
     */
    public void onSeekStart() {
        // Public, unlike the other callbacks, so a direct call runs the seek listener on the
        // caller's thread instead of this Looper.
        if (mEventSeekListener != null) {
            EditPlayer editPlayer = mEditPlayerReference.get();
            if (editPlayer != null) {
                mEventSeekListener.onSeek(editPlayer);
            }
        }
    }

    /**
     * 准备完成时发送
     */
    private void onPrepared() {
        // Each callback reads the weak reference again, because the player may be collected
        // between handleMessage's check and this call.
        if (mEventPreparedListener != null) {
            EditPlayer editPlayer = mEditPlayerReference.get();
            if (editPlayer != null) {
                mEventPreparedListener.onPrepared(editPlayer);
            }
        }
    }

    /**
     * seek完成
     */
    private void onSeekComplete() {
        if (mEventSeekCompleteListener != null) {
            EditPlayer editPlayer = mEditPlayerReference.get();
            if (editPlayer != null) {
                mEventSeekCompleteListener.onSeekComplete(editPlayer);
            }
        }
    }

    /**
     * 视频播放完成
     */
    private void onPlaybackComplete() {
        if (mEventCompletionListener != null) {
            EditPlayer editPlayer = mEditPlayerReference.get();
            if (editPlayer != null) {
                mEventCompletionListener.onCompletion(editPlayer);
            }
        }
    }

    /**
     * 视频大小改变
     *
     * @param width
     * @param height
     */
    private void onVideoSizeChanged(int width, int height) {
        if (mEventVideoSizeChangedListener != null) {
            EditPlayer editPlayer = mEditPlayerReference.get();
            if (editPlayer != null) {
                mEventVideoSizeChangedListener.onVideoSizeChanged(editPlayer, width, height);
            }
        }
    }

    /**
     * 错误回调
     *
     * @param what
     * @param extra
     */
    private void onError(int what, int extra) {
        if (mEventErrorListener != null) {
            EditPlayer editPlayer = mEditPlayerReference.get();
            if (editPlayer != null) {
                mEventErrorListener.onError(editPlayer, what, extra);
            }
        }
    }

    /**
     * 信息回调
     *
     * @param what
     * @param extra
     */
    private void onInfo(int what, int extra) {
        if (mEventInfoListener != null) {
            EditPlayer editPlayer = mEditPlayerReference.get();
            if (editPlayer != null) {
                mEventInfoListener.onInfo(editPlayer, what, extra);
            }
        }
    }

    private void onRenderStart() {
        if (mEventRenderStartListener != null) {
            EditPlayer editPlayer = mEditPlayerReference.get();
            if (editPlayer != null) {
                mEventRenderStartListener.onRenderStart(editPlayer);
            }
        }
    }

    /**
     * Setters replace the previous listener; passing null turns that event off.
     */
    public void setOnInfoListener(OnInfoListener listener) {
        mEventInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mEventErrorListener = listener;
    }

    public void setOnRenderStartListener(OnRenderStartListener listener) {
        mEventRenderStartListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mEventVideoSizeChangedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mEventSeekCompleteListener = listener;
    }

    public void setOnSeekListener(OnSeekListener listener) {
        mEventSeekListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mEventCompletionListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mEventPreparedListener = listener;
    }
}
