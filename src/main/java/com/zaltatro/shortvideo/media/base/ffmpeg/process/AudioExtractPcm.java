/*
 * Decodes a time range of an input file's audio into raw PCM: signed 16-bit little-endian samples
 * at 44100 Hz with 2 channels. execute runs the job on the caller's thread or on a background
 * executor looked up by the tag. executeInternal checks the parameters, builds one ffmpeg command
 * line and runs it through FFmpegCmd.executeFfmpegCmd. It then reports onSuccess or onFailure
 * through the callback, which must be set before execute for the outcome to reach anyone. An
 * existing output file is overwritten.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class AudioExtractPcm {
    private static final String TAG = AudioExtractPcm.class.getSimpleName();
    private String mInputPath = null;
    private int mAudioStartTimeMs = 0;
    private double mAudioDurationS = 0;
    private String mOutputPath = null;
    private IProcessCallback mProcessCallback = null;
    /**
     * Sample rate and channel count have no setter here; they become the -ar and -ac options.
     */
    private int mAudioSampleRate = 44100;
    private int mAudioChannelCount = 2;

    /**
     * @param inputPath The input path
     * @param audioStartTimeMs extract audio Start Time  (ms)
     * @param audioDurationS   extract audio duration (s)
     * @param outputPath The output path
     */
    public AudioExtractPcm(String inputPath, int audioStartTimeMs, double audioDurationS, String outputPath) {
        // Only stores and logs; nothing is checked until execute runs.
        mInputPath = inputPath;
        mAudioStartTimeMs = audioStartTimeMs;
        mAudioDurationS = audioDurationS;
        mOutputPath = outputPath;
        SVLog.i(TAG, "AudioExtractPcm mInputPath:" + mInputPath + " mAudioStartTime:" + mAudioStartTimeMs + " mAudioDuration:" + mAudioDurationS + " mOutputPath:" + mOutputPath + " audioStartMs:" + audioStartTimeMs);
    }

    public void setCallback(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    /**
     * Reports failure on a null path or zero duration and returns false, so the caller stops.
     */
    private boolean checkParam() {
        // Only an exact zero duration is rejected; the start time is not checked here.
        if ((mInputPath == null) || (mOutputPath == null) || (mAudioDurationS == 0)) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }
            return false;
        }
        return true;
    }

    private void executeInternal() {
        SVLog.i(TAG, "AudioExtractPcm executeInternal start");
        if (!checkParam()) {
            return;
        }
        // SimpleDateFormat formats in UTC here, so it prints the start as elapsed time; e.g.
        // 61500 ms gives 00:01:01.
        int audiostart = mAudioStartTimeMs;
        // HH wraps after 24 hours; 500 ms is printed as .500, half a second.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The int is boxed and read as epoch milliseconds.
        String hms = format.format(audiostart);

        SVLog.i(TAG, "AudioExtractPcm audiostart: " + audiostart);
        SVLog.i(TAG, "AudioExtractPcm hms is " + hms);
        // Wrapped in double quotes, like the paths below.
        hms = "\"" + hms + "\" ";
        String input = "-i \"" + mInputPath + "\" ";
        String audioDur = mAudioDurationS + " ";
        String sampleRate = "-ar " + mAudioSampleRate + " ";
        String channel = "-ac " + mAudioChannelCount +" ";
        String output = "-y \"" + mOutputPath + "\"";
        // -ss before -i seeks in the input. E.g. start 61500 ms and duration 2.5 s give: ffmpeg
        // -ss "00:01:01.500" -i "in" -t 2.5 -ar 44100 -ac 2 -f s16le -y "out".
        String cmd = "ffmpeg" + " " + "-ss " + hms + input + "-t " + audioDur + sampleRate + channel + "-f s16le " + output;

        SVLog.i(TAG, "cmd: " + cmd);
        // A null callback means no event bundles for this run; false also comes back when another
        // command holds the lock.
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);

        if (isSuccessed) {
            SVLog.i(TAG, "AudioExtractPcm executeFfmpegCmd isSuccessed:" + isSuccessed);
        } else {
            SVLog.i(TAG, "AudioExtractPcm executeFfmpegCmd isFailed:" + isSuccessed);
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
     * false blocks until ffmpeg finishes; true returns at once, and the callbacks then arrive on
     * the executor thread.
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
