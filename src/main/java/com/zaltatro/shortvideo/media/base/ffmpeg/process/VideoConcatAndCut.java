/*
 * Makes a video of a target length by repeating one input video end to end and trimming the
 * result. videoConcatInternal probes the input's duration, writes a list file naming the input as
 * many times as needed to reach the target, and runs ffmpeg's concat demuxer with stream copy into
 * a temporary file. videoCutInternal then either renames that file to the output or copies its
 * first mTargetDurationS seconds into the output. Both temporary files sit in the output's
 * directory, and the flag set by cancel is checked between the two steps; results go to the
 * optional IProcessCallback.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class VideoConcatAndCut {

    public static final String TAG = VideoConcatAndCut.class.getSimpleName();

    private String mInputVideoPath;  //输入视频路径
    private double mTargetDurationS;  //目标时长
    private String mOutputVideoPath;  //输出视频路径

    double mSingleVideoDurationS;  //单个视频的时长
    /**
     * Sum of whole input copies, the smallest multiple of the single duration that is not below
     * the target; videoCutInternal compares it with the target.
     */
    double mVideoConcatDurationS;  //视频拼接后的时长

    IProcessCallback mProcessCallback;

    /**
     * Both temporary paths stay null when the output path has no separator past its first
     * character, which makes videoConcatInternal fail.
     */
    private String mTempVideoConcatPath;
    private String mTempVideoFileListPath;

    /**
     * Set by cancel and read once in executeInternal after concatenation returns.
     */
    private boolean mIsCancel;

    public VideoConcatAndCut(String videoPath, double targetDurationS, String outputVideoPath) {
        mInputVideoPath = null;
        mTargetDurationS = 0;
        mOutputVideoPath = null;
        mSingleVideoDurationS = 0;
        mVideoConcatDurationS = 0;
        mProcessCallback = null;
        mTempVideoFileListPath = null;
        mTempVideoConcatPath = null;
        mIsCancel = false;

        mInputVideoPath = videoPath;
        mTargetDurationS = targetDurationS;
        mOutputVideoPath = outputVideoPath;
        // outputVideoPath must not be null, since lastIndexOf is called on it here; e.g. dir/a.mp4
        // gives dir/videotempconcat.mp4 and dir/videofilelist.txt.
        int index = mOutputVideoPath.lastIndexOf(File.separator);
        if (index > 0 && index < mOutputVideoPath.length()) {
            mTempVideoConcatPath = mOutputVideoPath.substring(0, index) + File.separator + "videotempconcat.mp4";
            mTempVideoFileListPath = mOutputVideoPath.substring(0, index) + File.separator + "videofilelist.txt";
        }
    }

    public void setCallBack(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    //视频拼接的内部实现
    private boolean videoConcatInternal() {
        SVLog.i(TAG, "videoConcatInternal start");
        // Rejects missing paths and a target of zero or less, which also keeps the counting loop
        // below finite.
        if (mInputVideoPath == null || mTargetDurationS <= 0 || mOutputVideoPath == null || mTempVideoFileListPath == null || mTempVideoConcatPath == null) {
            if (null != mProcessCallback) {
                mProcessCallback.onFailure();
            }
            return false;
        }

        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(mInputVideoPath);
        if (mediaInfo == null || mediaInfo.duration <= 0) {
            if (null != mProcessCallback) {
                mProcessCallback.onFailure();
            }
            return false;
        }
        mSingleVideoDurationS = mediaInfo.duration;
        SVLog.i(TAG, "mSingleVideoDurationS is: " + mSingleVideoDurationS);
        int fileCount = 0;
        double videoConcatDurationS = 0;
        // Counts the copies needed: with a 4 s input and a 10 s target the loop runs three times,
        // giving fileCount 3 and 12 s; a positive target always gives at least one copy.
        while (videoConcatDurationS < mTargetDurationS) {
            videoConcatDurationS += mSingleVideoDurationS;
            ++fileCount;
        }
        mVideoConcatDurationS = videoConcatDurationS;
        SVLog.i(TAG, "filecount is: " + fileCount + " mVideoConcatDurationS is: " + mVideoConcatDurationS + " mTargetDurationS is: " + mTargetDurationS);

        String fileBody = null;
        if (mTargetDurationS > 0) {
            // Each line uses the concat demuxer's file directive with the path in single quotes.
            fileBody = "file '" + mInputVideoPath + "'\r\n";
        }

        // Any earlier list file is deleted and rewritten; an IOException is only printed, and the
        // concat command still runs afterwards.
        File f = new File(mTempVideoFileListPath);
        try {
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            BufferedWriter b = new BufferedWriter(new FileWriter(f));
            for (int i = 0; i < fileCount; ++i) {
                b.write(fileBody);
            }
            b.flush();
            b.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        StringBuilder concatCmd = new StringBuilder();
        // -safe 0 lets the list hold absolute paths, and -c copy joins the copies without
        // re-encoding.
        concatCmd.append("ffmpeg -f concat -safe 0 ");
        concatCmd.append("-i \"" + mTempVideoFileListPath + "\" ");
        concatCmd.append("-c copy ");
        concatCmd.append("-y ");
        concatCmd.append("\"" + mTempVideoConcatPath + "\"");

        String cmd = concatCmd.toString();
        SVLog.i(TAG, "cmd: " + cmd);

        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);
        if (isSuccessed) {
            SVLog.i(TAG, "videoConcatInternal execute isSuccessed:" + isSuccessed);
        } else {
            SVLog.i(TAG, "videoConcatInternal execute isFailed:" + isSuccessed);
        }
        // With a callback set, a failed run reports onFailure and returns false, which sends
        // executeInternal to delete the temporary files.
        if (!isSuccessed) {
            if (null != mProcessCallback) {
                mProcessCallback.onFailure();
                return false;
            }
        }

        SVLog.i(TAG, "videoConcatInternal end");
        return true;
    }

    //视频裁剪的内部实现
    private boolean videoCutInternal() {
        // When the target equals the concatenated length exactly, no cut is needed and the
        // concatenated file becomes the output.
        if (mTargetDurationS >= mVideoConcatDurationS) {
            // renameTo moves the concatenated file into place without another ffmpeg run, and its
            // boolean result chooses onSuccess or onFailure.
            boolean renamed = new File(mTempVideoConcatPath).renameTo(new File(mOutputVideoPath));
            if (null != mProcessCallback) {
                if (renamed) {
                    mProcessCallback.onSuccess();
                } else {
                    mProcessCallback.onFailure();
                }
            }
        } else {
            SVLog.i(TAG, "videoCutInternal start");
            StringBuilder cutCmd = new StringBuilder();
            cutCmd.append("ffmpeg ");
            cutCmd.append("-ss ");
            // Starting at zero and copying streams for mTargetDurationS seconds keeps the
            // beginning of the concatenated file, e.g. the first 10 s of a 12 s file.
            cutCmd.append("\"" + "00:00:00" + "\" ");
            cutCmd.append("-i \"" + mTempVideoConcatPath + "\" ");
            cutCmd.append("-t ");
            cutCmd.append(mTargetDurationS + " ");
            cutCmd.append("-c copy ");
            cutCmd.append("-y ");
            cutCmd.append("\"" + mOutputVideoPath + "\"");

            String cmd = cutCmd.toString();
            SVLog.i(TAG, "cmd: " + cmd);

            boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);
            if (isSuccessed) {
                SVLog.i(TAG, "videoCutInternal execute isSuccessed:" + isSuccessed);
            } else {
                SVLog.i(TAG, "videoCutInternal execute isFailed:" + isSuccessed);
            }

            if (isSuccessed && null != mProcessCallback) {
                mProcessCallback.onSuccess();
            } else {
                if (null != mProcessCallback) {
                    mProcessCallback.onFailure();
                }
            }
            SVLog.i(TAG, "videoCutInternal end");
        }

        // Returns true on both branches; the outcome reaches the caller only through the callback.
        return true;
    }

    //视频拼接和裁剪的内部实现
    private void executeInternal() {
        // Temporary files are deleted only on the failure or cancel path; after a cut both the
        // list and the concatenated file remain, and after a rename the list file remains.
        if (videoConcatInternal() && !mIsCancel) {
            videoCutInternal();
        } else { //删除临时文件
            if (mTempVideoFileListPath != null) {
                File fileList = new File(mTempVideoFileListPath);
                if (fileList.exists()) {
                    fileList.delete();
                }
            }
            if (mTempVideoConcatPath != null) {
                File videoConcat = new File(mTempVideoConcatPath);
                if (videoConcat.exists()) {
                    videoConcat.delete();
                }
            }
        }
    }

    public void execute(boolean runInBackground) {
        if (!runInBackground) {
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

    /**
     * Stops the running ffmpeg command through FFmpegCmd; once videoConcatInternal returns, the
     * set flag skips the cut step and the temporary files are deleted.
     */
    public void cancel() {
        FFmpegCmd.cancelFfmpegCmd();
        mIsCancel = true;
    }
}
