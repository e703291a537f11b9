/*
 * Runs player commands one at a time on a background thread with audio priority. The public
 * methods post PLAYBACK_ messages to a Handler bound to this thread's Looper, and handleMessage
 * calls the matching EditPlayer method. The Handler exists only after start, so earlier calls are
 * silently dropped. Once release sets mReleasing, every message handled afterwards runs
 * releaseInternal, whatever its type. A command that throws InterruptedException,
 * IllegalStateException or IOException sends MEDIA_ERROR and then releases the player.
 */
package com.zaltatro.shortvideo.media.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class PlaybackThread extends HandlerThread implements Handler.Callback {
    public static final String TAG = PlaybackThread.class.getSimpleName();
    public static final int PLAYBACK_PREPARE = 1;
    public static final int PLAYBACK_PLAY = 2;
    public static final int PLAYBACK_PAUSE = 3;
    public static final int PLAYBACK_LOOP = 4; //循环播放
    public static final int PLAYBACK_SEEK = 5; //进度条拖动
    public static final int PLAYBACK_RELEASE = 6;
    public static final int PLAYBACK_PAUSE_AUDIO = 7;

    private Handler mHandler = null;
    /**
     * Set by release on the caller's thread and checked before each command is dispatched.
     */
    private boolean mReleasing = false;
    WeakReference<EditPlayer> mEditPlayerReference;

    public PlaybackThread(EditPlayer editPlayer) {
        super(TAG, Process.THREAD_PRIORITY_AUDIO); // 优先级:THREAD_PRIORITY_AUDIO (-16)
        mEditPlayerReference = new WeakReference<>(editPlayer);
        mReleasing = false;
    }

    @Override
    public synchronized void start() {
        super.start();
        // getLooper blocks until the new thread has prepared its Looper, so the Handler is usable
        // as soon as start returns.
        mHandler = new Handler(getLooper(), this);
        SVLog.i(TAG, "PlaybackThread started");
    }

    public void prepare() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(PLAYBACK_PREPARE);
        }
    }

    public void play() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(PLAYBACK_PLAY);
        }
    }

    public void pause() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(PLAYBACK_PAUSE);
        }
    }

    public void seekTo(long msec) {
        if (mHandler != null) {
            // Drops any seek not yet handled, so during fast dragging only the latest position
            // runs. msec is boxed into a Long in obj.
            mHandler.removeMessages(PLAYBACK_SEEK);
            mHandler.obtainMessage(PLAYBACK_SEEK, msec).sendToTarget();
        }
    }

    public void release() {
        SVLog.i(TAG, "release set mReleasing is true");
        // Set before posting, so commands already queued ahead of PLAYBACK_RELEASE also turn into
        // releases.
        mReleasing = true;
        if (mHandler != null) {
            mHandler.sendEmptyMessage(PLAYBACK_RELEASE);
        }
    }

    public void removeMessages(int what) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
        }
    }

    public void sendEmptyMessageDelayed(int what, long delayMs) {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(what, delayMs);
        }
    }

    public boolean hasMessages(int what) {
        if (mHandler != null) {
            return mHandler.hasMessages(what);
        }
        return false;
    }

    public void quitThread() {
        // The interrupt can break a blocking call in a running command, which then reaches the
        // InterruptedException handler below. quit discards messages still pending.
        interrupt();//打断这个线程
        quit();
    }

    @Override
    public boolean handleMessage(Message msg) {
        EditPlayer editPlayer = mEditPlayerReference.get();
        // Returning false lets the Handler fall back to its own handleMessage.
        if (editPlayer == null) {
            SVLog.e(TAG, "editPlayer is null,what:" + msg.what + "arg1:" + msg.arg1 + ",arg2:" + msg.arg2);
            // We have no player to do anything with, so bail
            return false;
        }

        try {
            if (mReleasing) {
                editPlayer.releaseInternal();
                return true;
            }

            //根据不同的状态，去执行不同的动作
            switch (msg.what) {
                case PLAYBACK_PREPARE:
                    editPlayer.prepareInternal();
                    return true;
                case PLAYBACK_PLAY:
                    editPlayer.playInternal();
                    return true;
                case PLAYBACK_PAUSE:
                    editPlayer.pauseInternal();
                    return true;
                case PLAYBACK_LOOP:
                    editPlayer.loopInternal();
                    return true;
                case PLAYBACK_PAUSE_AUDIO:
                    editPlayer.pauseInternalAudio();
                    return true;
                case PLAYBACK_SEEK:
                    editPlayer.seekInternal((Long) msg.obj);
                    return true;
                case PLAYBACK_RELEASE:
                    editPlayer.releaseInternal();
                    return true;
                default:
                    SVLog.i(TAG, "unknown/inva lid message");
                    return false;

            }
        } catch (InterruptedException e) {
            SVLog.i(TAG, "decoder interrupted" + e.toString());
            editPlayer.sendEventMessage(EventHandler.MEDIA_ERROR, 0, 0);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            SVLog.e(TAG, "decoder error, too many instances?" + ex.getMessage());
            editPlayer.sendEventMessage(EventHandler.MEDIA_ERROR, 0, 0);
        } catch (IOException ex) {
            SVLog.e(TAG, "decoder error, codec can not be created" + ex.getMessage());
            // IOException is reported with extra -102; the other failures use 0.
            editPlayer.sendEventMessage(EventHandler.MEDIA_ERROR, 0, -102);
        }
        // Reached only after a caught exception, because every switch branch returns. A failing
        // release is logged, and the message still counts as handled.
        try {
            editPlayer.releaseInternal();
        } catch (Exception e) {
            e.printStackTrace();
            SVLog.e(TAG, "decoder error,releaseInternal fail,msg:" + msg.what + ":" + e.getMessage());
        }
        return true;
    }
}
