/*
 * Trims an input file's audio track and re-encodes it to AAC in a new file, by building one ffmpeg
 * command line and running it through FFmpegCmd. The constructor stores the paths and the
 * millisecond range and creates a frame callback. setCallback should come before execute, because
 * checkParam, the command result and the frame callback all report through the stored
 * IProcessCallback. checkParam probes the input and derives mTotalTimeS, which both bounds the
 * command's -t option and serves as the denominator for progress. execute runs the whole job
 * either on the caller's thread or on a background executor.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.os.Bundle;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IFfmpegCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class AudioTranscode {

    public static final String TAG = AudioTranscode.class.getSimpleName();

    /**
     * Seconds added to each clip length computed from a start time before it is passed to -t, e.g.
     * a 3000 to 8000 ms range gives 5.0 + 0.2, about 5.2 s.
     */
    private static final float S_INCREASE_VALUE = 0.2f;

    private int mStartTimeMs; //开始时间(ffmpeg单位换算：s,注意，这里默认值为0)
    private int mEndTimeMs; //结束时间(ffmpeg单位换算：s,注意，这里默认值为0)
    /**
     * Length in seconds of the part being transcoded; it stays 0 until checkParam derives it, and
     * progress is only reported while it is positive.
     */
    private double mTotalTimeS; //总时间

    private String mOutputPath; //输出文件
    private String mInputPath; //输入文件
    /**
     * Counts frame callbacks that produced an in-range progress value; progress is reported on
     * every tenth one.
     */
    private int mCount;
    /**
     * Highest progress percentage seen so far, so reported progress never goes backwards.
     */
    private int mProcessCount;
    /**
     * Written by checkParam and read by executeInternal right after it to decide whether to build
     * the command.
     */
    private boolean mCheckFailed;

    /**
     * May stay null; every report through it is guarded by a null check.
     */
    IProcessCallback mProcessCallback;
    IFfmpegCallback mFfmpegCallback;

    /**
     * startTimeMs and endTimeMs are in milliseconds; a negative start means the whole audio is
     * transcoded with neither -ss nor -t.
     */
    public AudioTranscode(String inputPath, int startTimeMs, int endTimeMs, String outputPath) {
        mStartTimeMs = 0;
        mEndTimeMs = 0;
        mTotalTimeS = 0;
        mOutputPath = null;
        mInputPath = null;
        mProcessCallback = null;
        mCount = 0;
        mProcessCount = 0;
        mFfmpegCallback = null;

        mInputPath = inputPath;
        mOutputPath = outputPath;
        mStartTimeMs = startTimeMs;
        mEndTimeMs = endTimeMs;
        mFfmpegCallback = new IFfmpegCallback() {
            @Override
            public void onCallback(Bundle result) {
                if (result != null) {
                    // frame_pts is treated as seconds and turned into a percentage of mTotalTimeS,
                    // e.g. 2.6 s of a 5.2 s clip gives 50.
                    double sec = result.getDouble("frame_pts");
                    if (mTotalTimeS > 0) {
                        int progress = (int) (sec / mTotalTimeS * 100);
                        // Values of 100 and above are dropped, so completion is signalled by
                        // onSuccess and never by onProgress(100).
                        if (mProcessCallback != null && (progress >= 0 && progress < 100)) {
                            mCount++;
                            if (progress > mProcessCount) {
                                mProcessCount = progress;
                            }
                            // Throttles reporting to every tenth accepted frame; the value sent is
                            // the maximum so far, not this frame's value.
                            if (mCount % 10 == 0) {
                                mProcessCallback.onProgress(mProcessCount);
                            }
                        }
                    }
                }
            }
        };
    }

    private void checkParam() {
        // Set to true first so that every early return below leaves the check marked as failed.
        mCheckFailed = true;
        // An end of 0 or less skips the order check, so only a positive end that lies before the
        // start is rejected.
        if (mInputPath == null || mOutputPath == null || (mEndTimeMs > 0 && mEndTimeMs < mStartTimeMs)) {
            if (null != mProcessCallback) {
                mProcessCallback.onFailure();
            }
            return;
        }
        MediaInfo mediaInfo = Ffprobe.getMediaInfo(mInputPath);
        if (mediaInfo == null) {
            if (null != mProcessCallback) {
                mProcessCallback.onFailure();
                SVLog.e(TAG, "mediainfo is null");
            }
            return;
        }
        String audioCodecName = mediaInfo.audio_codec_name;
        double audioDuration = mediaInfo.audio_duration;
        SVLog.i(TAG, "audio_codec_name: " + audioCodecName);
        // A file with no audio stream reports a null codec name and fails here.
        if (audioCodecName == null) {
            if (null != mProcessCallback) {
                mProcessCallback.onFailure();
            }
            SVLog.i(TAG, "audio_codec_name: onFail");
            return;
        }
        if (mStartTimeMs < 0) {
            // A negative start uses the full probed duration with no padding.
            mTotalTimeS = audioDuration;
        } else if (mStartTimeMs >= 0 && mEndTimeMs < 0) {
            // The duration is truncated to whole milliseconds before subtracting, e.g. 10.5 s with
            // start 3000 gives (10500 - 3000) / 1000 + 0.2 = 7.7 s.
            int audioDurationInt = (int) (audioDuration * 1000);
            int resultTime = audioDurationInt - mStartTimeMs;
            mTotalTimeS = resultTime / 1000.f + S_INCREASE_VALUE;
        } else {
            // Both bounds given, e.g. 3000 to 8000 ms gives 5000 / 1000 + 0.2 = 5.2 s.
            mTotalTimeS = (mEndTimeMs - mStartTimeMs) / 1000.f + S_INCREASE_VALUE;
        }
        mCheckFailed = false;
    }

    public void setCallback(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    /**
     * execute internal
     */
    public boolean executeInternal() {
        // Failure here triggers the callback once and the command is not built or run.
        checkParam();
        if (mCheckFailed) {
            return false;
        }

        // Paths are wrapped in double quotes; -ss is placed before -i so ffmpeg seeks in the
        // input, while -t after -i bounds the output length.
        StringBuilder transcodeCmd = new StringBuilder();
        transcodeCmd.append("ffmpeg ");

        //开始点
        if (mStartTimeMs >= 0) {
            // Formatted in UTC, so a millisecond value formats as elapsed time, e.g. 65000 ms to
            // 00:01:05.
            int audiostart = mStartTimeMs;
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String hms = format.format(audiostart);
            SVLog.i(TAG, "AudioTranscode audiostart: " + audiostart);
            SVLog.i(TAG, "AudioTranscode hms is " + hms);
            transcodeCmd.append("-ss ");
            transcodeCmd.append("\"");
            transcodeCmd.append(hms);
            transcodeCmd.append("\" ");
        }

        //输入文件
        transcodeCmd.append("-i \"" + mInputPath + "\" ");

        //时间控制
        if (mStartTimeMs >= 0) {
            // -t is only added together with a start time, so a negative start transcodes the full
            // file.
            transcodeCmd.append("-t ");
            transcodeCmd.append(mTotalTimeS + " ");
        }

        //音频编码器
        transcodeCmd.append("-c:a libfdk_aac ");

        //强制丢弃视频
        transcodeCmd.append("-vn ");

        //强制覆盖标记
        transcodeCmd.append("-y ");

        //输出文件
        transcodeCmd.append("\"" + mOutputPath + "\"");

        String cmd = transcodeCmd.toString();
        SVLog.i(TAG, "cmd: " + cmd);

        // Runs synchronously on this thread; mFfmpegCallback receives frame reports during the run
        // and drives onProgress.
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, mFfmpegCallback);
        if (isSuccessed) {
            SVLog.i(TAG, "AudioTranscode executeFfmpegCmd isSuccessed:" + isSuccessed);
        } else {
            SVLog.i(TAG, "AudioTranscode executeFfmpegCmd isFailed:" + isSuccessed);
        }
        // If a callback is set, exactly one of onSuccess or onFailure follows the run.
        if (isSuccessed && null != mProcessCallback) {
            mProcessCallback.onSuccess();
        } else {
            if (null != mProcessCallback) {
                mProcessCallback.onFailure();
            }
        }
        return isSuccessed;
    }

    /**
     * A true runInBackground runs on the background executor and false runs on the calling thread.
     */
    public void execute(boolean runInBackground) {
        if (!runInBackground) {
            executeInternal();
        } else {
            // Queues executeInternal on the background executor for this TAG; its boolean result
            // is then discarded, so callers learn the outcome only through the callback.
            ExecutorUtils.getBackgroundExecutor(TAG).execute(new Runnable() {
                @Override
                public void run() {
                    executeInternal();
                }
            });
        }
    }
}
