/*
 * Joins the files named in a concat list file into one output with ffmpeg's concat demuxer,
 * copying streams without re-encoding. For the result to be seen, setCallback must be called
 * before execute. execute runs the command on the calling thread or on a background executor, and
 * the outcome reaches the callback as onSuccess or onFailure.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

public class VideoMerge {
    public static final String TAG = VideoMerge.class.getSimpleName();
    private String mOutputPath = null;
    private String mInFileList = null;

    IProcessCallback mProcessCallback = null;

    public VideoMerge(String inFileList,
                      String outputPath) {
        mInFileList = inFileList;
        mOutputPath = outputPath;
        SVLog.i(TAG, "video merge mInFileList:" + mInFileList + " mOutputPath:" + mOutputPath);
    }

    private boolean checkParam() {
        if (mInFileList == null
            || mOutputPath == null
            ) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }
            return false;
        }
        return true;
    }

    public void setCallback(IProcessCallback callback){
        mProcessCallback = callback;
    }

    /**
     * A null argument is reported through onFailure once, and ffmpeg is not run.
     */
    private void executeInternal() {
        SVLog.i(TAG, "executeInternal start");
        if (!checkParam()) {
            return;
        }
        String ffmpegListCmd = "-i \"" + mInFileList + "\" ";
        String ffmpegOutputCmd = "\"" + mOutputPath + "\"";
        // -safe 0 lets the list hold absolute paths; the list must use the demuxer's file-line
        // syntax, like the list VideoImportToConcat writes.
        String cmd = "ffmpeg -f concat -safe 0 "
            + ffmpegListCmd
            + "-c copy -y "
            + ffmpegOutputCmd;
        SVLog.i(TAG, "cmd: " + cmd);
        boolean tempResult = FFmpegCmd.executeFfmpegCmd(cmd, null);
        if (tempResult) {
            SVLog.i(TAG, "executeInternal isSuccessed:" + tempResult);
        } else {
            SVLog.i(TAG, "executeInternal isFailed:" + tempResult);
        }
        if (tempResult && mProcessCallback != null) {
            mProcessCallback.onSuccess();
        }else if (mProcessCallback != null) {
            mProcessCallback.onFailure();
        }
    }

    /**
     * With isExecutor false this call blocks until ffmpeg ends; with true it returns at once, and
     * the callback fires on the executor's thread.
     */
    public void execute(boolean isExecutor) {
        if (!isExecutor) {
            executeInternal();
            return;
        }

        ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
            @Override
            public void run() {
                executeInternal();
            }
        });
    }
}
