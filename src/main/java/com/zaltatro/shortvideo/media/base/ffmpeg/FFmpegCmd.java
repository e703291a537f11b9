/*
 * Runs ffmpeg and ffprobe command lines through native methods, letting one ffmpeg command run at
 * a time. executeFfmpegCmd claims a static flag under its monitor, bumps a generation counter and
 * stores the caller's callback in a static field that onEventCallback forwards bundles to. It then
 * blocks in the native run and clears the flag only if no newer command has taken it.
 * cancelFfmpegCmd clears the flag and calls the native cancel only while a command holds it.
 * ffprobe calls skip the flag but still replace the shared callback.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg;

import android.os.Bundle;
import android.util.Log;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class FFmpegCmd {

    public final static String TAG = FFmpegCmd.class.getSimpleName();

    public interface OnCompletionListener {
        void onCompletion(boolean result);
    }

    /**
     * True while an ffmpeg command runs; its monitor also guards sCmdGeneration, so the flag and
     * the counter change together.
     */
    private static AtomicBoolean sCmdLock = new AtomicBoolean();

    /**
     * Identifies the command that currently holds sCmdLock; guarded by sCmdLock's monitor.
     */
    private static long sCmdGeneration = 0;

    /**
     * Shared by all callers and replaced on each execute call, so onEventCallback delivers to
     * whichever caller set it last.
     */
    private static IFfmpegCallback mFfmpegCallback = null;
    public void release() {

    }

    public static void onEventCallback(Bundle bundle) {
        if(mFfmpegCallback != null){
            mFfmpegCallback.onCallback(bundle);
        }
    }

    /**
     * Returns false without running when the flag is taken, and true only when the native call
     * returns 0. E.g. command A gets generation 1 and is cancelled, then B gets 2; A's finally
     * sees 1 != 2 and leaves B's flag set.
     */
    public static boolean executeFfmpegCmd(String cmdLine, IFfmpegCallback callback){
        SVLog.i(TAG, "ffmpeg cmd:" + cmdLine);
        boolean acquired;
        long generation;
        synchronized (sCmdLock) {
            acquired = sCmdLock.compareAndSet(false, true);
            generation = acquired ? ++sCmdGeneration : 0;
        }
        if (acquired) {
            mFfmpegCallback = callback;
            long ms = System.currentTimeMillis();
            int error;
            try {
                error = executeFfmpegCmdNative(cmdLine);
            } finally {
                // Cleared however the native call ends, so a command that throws does not block
                // every later one. A command that was cancelled leaves alone a lock now held by
                // a newer command.
                synchronized (sCmdLock) {
                    if (generation == sCmdGeneration) {
                        sCmdLock.set(false);
                    }
                }
            }
            SVLog.i(TAG, "ffmpeg cmd time:" + (System.currentTimeMillis() - ms));
            return error == 0;
        } else {
            Log.e(TAG, "another ffmpeg cmd is running,executeFfmpegCmd:" + cmdLine);
            return false;
        }
    }

    /**
     * Takes no flag, so it can run beside an ffmpeg command while overwriting its callback.
     */
    public static String executeFfprobeCmd(String cmdLine, IFfmpegCallback callback) {
        mFfmpegCallback = callback;
        return executeFfprobeCmdNative(cmdLine);
    }

    /**
     * Clearing the flag here lets a new command start at once.
     */
    public static void cancelFfmpegCmd() {
        synchronized (sCmdLock) {
            if (sCmdLock.compareAndSet(true, false)) {
                cancelFfmpegCmdNative();
            }
        }
    }

    private static native int executeFfmpegCmdNative(String cmdLine);
    private static native String executeFfprobeCmdNative(String cmdLine);
    private static native void cancelFfmpegCmdNative();

}
