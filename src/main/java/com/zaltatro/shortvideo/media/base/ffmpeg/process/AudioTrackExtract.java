/*
 * Splits the first two streams of an input file into two separate files in one ffmpeg run, without
 * re-encoding. Stream 0:0 goes to mOutputPathAcc and stream 0:1 to mOutputPathOrigin, so the
 * stream order inside the input decides which file gets which. executeInternal checks that no path
 * is null, builds the command, runs it through FFmpegCmd.executeFfmpegCmd and reports onSuccess or
 * onFailure through the callback set beforehand. execute runs this on the caller's thread or on a
 * background executor. Both outputs are overwritten.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

public class AudioTrackExtract {

    private static final String TAG = AudioTrackExtract.class.getSimpleName();

    private String mInputPath = null;
    private String mOutputPathAcc = null;
    private String mOutputPathOrigin = null;
    private IProcessCallback mProcessCallback = null;

    /**
     * Only stores and logs; nothing is checked until execute runs.
     */
    public AudioTrackExtract(String inputPath, String outputPathAcc, String outputPathOrigin) {
        mInputPath = inputPath;
        mOutputPathAcc = outputPathAcc;
        mOutputPathOrigin = outputPathOrigin;
        SVLog.i(TAG, "AudioTrackExtract mInputPath:" + mInputPath + " mOutputPathAcc:" + mOutputPathAcc + " mOutputPathOrigin:" + mOutputPathOrigin);
    }

    /**
     * Reports failure on a null path and returns false, so the caller stops.
     */
    private boolean checkParam() {
        if ((mInputPath == null) || (mOutputPathAcc == null) || (mOutputPathOrigin == null)) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }
            return false;
        }
        return true;
    }

    public void setCallback(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    private void executeInternal() {
        SVLog.i(TAG, "AudioTrackExtract executeInternal start");
        if (!checkParam()) {
            return;
        }

        String input = "-i \"" + mInputPath + "\" ";
        String outputAcc = mOutputPathAcc + " ";
        // -map 0:0 picks the input's first stream; each output file takes the mapping and options
        // written just before it.
        String accCmd = "-map 0:0 -c copy -y " + outputAcc;

        String outputOrigin = mOutputPathOrigin;
        String originCmd = "-map 0:1 -c copy -y " + outputOrigin;

        // E.g. ffmpeg -i "in.mp4" -map 0:0 -c copy -y a.m4a -map 0:1 -c copy -y b.m4a.
        String cmd = "ffmpeg" + " " + input + accCmd + originCmd;

        SVLog.i(TAG, "cmd: " + cmd);
        // Also false when another ffmpeg command holds the lock.
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);

        if (isSuccessed) {
            SVLog.i(TAG, "AudioTrackExtract executeFfmpegCmd isSuccessed:" + isSuccessed);
        } else {
            SVLog.i(TAG, "AudioTrackExtract executeFfmpegCmd isFailed:" + isSuccessed);
        }
        // With no callback the result is only logged.
        if (isSuccessed && (mProcessCallback != null)) {
            mProcessCallback.onSuccess();
            return;
        }
        if (mProcessCallback != null) {
            mProcessCallback.onFailure();
            return;
        }

    }

    /**
     * false blocks until ffmpeg finishes; true returns at once and the callbacks run on the
     * executor thread.
     */
    public void execute(boolean asyn) {
        if (asyn == false) {
            executeInternal();
        } else {
            ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
                @Override
                public void run() {
                    executeInternal();
                }
            });
        }
    }
}
