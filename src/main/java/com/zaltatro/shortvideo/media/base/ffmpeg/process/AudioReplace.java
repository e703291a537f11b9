/*
 * Replaces a video's audio with a separate audio file while copying the video stream. execute
 * leads to executeInternal, which calls audioReplaceInternal. That first calls checkParam, which
 * probes both files with Ffprobe for durations, codec names and whether to transcode. When the
 * video is longer and looping is on, audioConcatInternal writes a concat list that repeats the
 * audio and joins the copies into a temp file beside the output. One ffmpeg command then muxes the
 * video stream of input 0 with the audio of input 1, and executeInternal deletes both temp files
 * whatever the result. The state passes between steps in fields, and mIsTranscode, mIsAudioConcat
 * and mParamValid are never reset, so one instance serves one job.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class AudioReplace {
    private static final String TAG = AudioReplace.class.getSimpleName();
    private String mOutputPath = null;
    private String mInputPath = null;
    private String mAudioPath = null;
    private int mAudioStartMs = 0;
    /**
     * Video and audio durations in seconds, taken from Ffprobe in checkParam.
     */
    private double mVideoDurationS = 0;
    private double mAudioDurationS = 0;
    /**
     * Starts as the audio duration; audioConcatInternal raises it to the total length of all
     * copies.
     */
    private double mFinalAudio_durationS = 0;
    private IProcessCallback mProcessCallback = null;
    /**
     * Selects libfdk_aac in the mux and an .mp3 name for the concat temp file.
     */
    private boolean mIsTranscode = false;
    private boolean mIsAudioLoop = false;
    private static final String AUDIO_CODEC_AAC = "aac";
    /**
     * Both temp paths are set only by audioConcatInternal and are deleted by executeInternal.
     */
    private String mTempAudioConcatPath = null;
    private String mTempAudioFileListPath = null;
    /**
     * Makes the mux read the concat file instead of mAudioPath.
     */
    private boolean mIsAudioConcat = false;
    private boolean mParamValid = false;

    /**
     * @param inputPath   input video; only its video stream is kept
     * @param audioPath   input audio
     * @param audioStart  audio start time, ms
     * @param outputPath  output video
     * @param isAudioLoop repeat the audio when it is shorter than the video
     */
    public AudioReplace(String inputPath, String audioPath, int audioStart, String outputPath, boolean isAudioLoop) {
        mInputPath = inputPath;
        mAudioPath = audioPath;
        mOutputPath = outputPath;
        mAudioStartMs = audioStart;
        mIsAudioLoop = isAudioLoop;
        SVLog.i(TAG, "mInputPath:" + mInputPath + " mAudioPath:" + mAudioPath + " mAudioStart:" + mAudioStartMs + " mOutputPath:" + mOutputPath + " mIsAudioLoop: " + mIsAudioLoop);
    }

    /**
     * Failures here invoke onFailure and leave mParamValid false, so the caller stops.
     */
    private void checkParam() {
        // A start of 0 ms is allowed; only negative starts fail.
        if ((mInputPath == null) || (mAudioPath == null) || (mOutputPath == null) || (mAudioStartMs < 0)) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }
            return;
        }

        //get input video info
        MediaInfo inputMVInfo = Ffprobe.getMediaInfo(mInputPath);
        if (inputMVInfo == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }
            SVLog.e(TAG, "get input video info: onFail");
            return;
        }
        String video_codec_name = inputMVInfo.v_codec_name;
        // The duration is stored before the codec name is checked.
        mVideoDurationS = inputMVInfo.video_duration;
        SVLog.i(TAG, "video_codec_name: " + video_codec_name);
        if (video_codec_name == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }
            SVLog.e(TAG, "video_codec_name: onFail");
            return;
        }
        MediaInfo inputAudioInfo = Ffprobe.getMediaInfo(mAudioPath);

        if (inputAudioInfo == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }
            SVLog.e(TAG, "get audio mediainfo: onFail");
            return;
        }

        String audio_codec_name = inputAudioInfo.audio_codec_name;
        mAudioDurationS = inputAudioInfo.audio_duration;
        SVLog.i(TAG, "audio_duration: " + mAudioDurationS);
        SVLog.i(TAG, "audio_codec_name: " + audio_codec_name);
        if (audio_codec_name == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }
            SVLog.e(TAG, "audio audio_codec_name: onFail");
            return;
        }

        // Equals the audio length until a concat enlarges it.
        mFinalAudio_durationS = mAudioDurationS;

        // non-aac audio is transcoded to aac
        if (!inputAudioInfo.audio_codec_name.equals(AUDIO_CODEC_AAC)) {
            mIsTranscode = true;
        }
        mParamValid = true;
        return;
    }

    public void setCallback(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    // concatenates the audio with itself until it covers the video duration
    private boolean audioConcatInternal() {
        SVLog.i(TAG, "audioConcatInternal start");

        // Temp files go in the output's directory; an output path with no separator past index 0,
        // e.g. "out.mp4", leaves both temp paths null.
        int index = mOutputPath.lastIndexOf(File.separator);
        if ((index > 0) && (index < mOutputPath.length())) {
            if (mIsTranscode) {
                mTempAudioConcatPath = mOutputPath.substring(0, index) + File.separator + "tempconcatAudio.mp3";
            } else {
                mTempAudioConcatPath = mOutputPath.substring(0, index) + File.separator + "tempconcatAudio.m4a";
            }

            mTempAudioFileListPath = mOutputPath.substring(0, index) + File.separator + "audiofilelist.txt";
        }

        // One concat-list line per copy in ffmpeg's file '<path>' form, ended by CRLF.
        String tempAudioPath = "file '" + mAudioPath + "'" + "\r\n";

        SVLog.i(TAG, "audioConcatInternal mFinalAudio_durationS: " + mFinalAudio_durationS + " mVideo_durationS: " + mVideoDurationS);
        int filecount = 0;
        double totalAudioDuration = 0;

        // Counts copies until they cover the video; e.g. a 10 s video and 3 s audio gives 4
        // copies, 12 s. A zero audio duration is rejected before this loop.
        if (mFinalAudio_durationS <= 0) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }
            return false;
        }
        while (totalAudioDuration < mVideoDurationS) {
            totalAudioDuration += mFinalAudio_durationS;
            filecount++;
        }
        mFinalAudio_durationS = totalAudioDuration;
        SVLog.i(TAG, "audioConcatInternal mFinalAudio_durationS: " + mFinalAudio_durationS + " filecount: " + filecount);

        File audioFileList = new File(mTempAudioFileListPath);

        try {
            // Deleted and recreated so no earlier list entries remain.
            if (audioFileList.exists()) {
                audioFileList.delete();
            }
            audioFileList.createNewFile();

            BufferedWriter output = new BufferedWriter(new FileWriter(audioFileList));
            for (int i = 0; i < filecount; i++) {
                output.write(tempAudioPath);
            }
            output.flush();
            output.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        String audioFileListPath = "-i \"" + mTempAudioFileListPath + "\" ";
        String outputAudioConcatPath = "\"" + mTempAudioConcatPath + "\"";

        // -safe 0 lets the list hold absolute paths; -c copy joins the copies without re-encoding.
        String cmd = "ffmpeg" + " " + "-f concat -safe 0 " + audioFileListPath + "-c copy -y " + outputAudioConcatPath;

        SVLog.i(TAG, "cmd: " + cmd);
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);

        if (isSuccessed) {
            SVLog.i(TAG, "audioConcatInternal isSuccessed:" + isSuccessed);
        } else {
            SVLog.i(TAG, "audioConcatInternal isFailed:" + isSuccessed);
        }
        if (!isSuccessed) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
                return false;
            }
        }
        mIsAudioConcat = true;
        SVLog.i(TAG, "audioConcatInternal end");
        return true;
    }

    private boolean audioReplaceInternal() {
        SVLog.i(TAG, "audioReplaceInternal start");
        // Re-probes both files on every call, refreshing durations and flags.
        checkParam();
        if (!mParamValid) {
            return false;
        }
        boolean isSuccessed = false;
        double videoDuration = mVideoDurationS;


        // Only a longer video changes the length. With looping it becomes the concatenated length;
        // without, the audio length. E.g. a 10 s video with 3 s audio gives -t 12.0 with looping
        // and -t 3.0 without; a 5 s video with 8 s audio keeps -t 5.0.
        if (mVideoDurationS > mAudioDurationS) {
            if (mIsAudioLoop) {
                // A concat failure stops here, before the final mux.
                if (!audioConcatInternal()) {
                    return false;
                }
            }
            videoDuration = mFinalAudio_durationS;
        }


        // Formatted in UTC, as in AudioExtractPcm, to turn ms into an HH:mm:ss string.
        int audiostart = mAudioStartMs;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        String hms = format.format(audiostart);
        SVLog.i(TAG, "audiostart: " + audiostart);
        SVLog.i(TAG, "hms is " + hms);

        StringBuilder builder = new StringBuilder();
        builder.append("ffmpeg ");
        builder.append("-i \"" + mInputPath + "\" ");
        // Placed before the second -i, so it seeks only in the audio input; the video still starts
        // at 0.
        builder.append("-ss ");
        builder.append("\"" + hms + "\" ");
        builder.append("-i \"" + (mIsAudioConcat ? mTempAudioConcatPath : mAudioPath) + "\" ");
        // Written after the last input, so it limits the output length.
        builder.append("-t ");
        builder.append(videoDuration + " ");
        if (mIsTranscode) {
            // Copies input 0's video and encodes input 1's audio with libfdk_aac; -shortest ends
            // the output with its shorter stream.
            builder.append("-map 0:v -c:v copy -map 1:a -c:a libfdk_aac -shortest -y ");
        } else {
            builder.append("-map 0:v -c:v copy -map 1:a -c:a copy -shortest -y ");
        }
        builder.append("\"" + mOutputPath + "\"");

        String cmd = builder.toString();

        SVLog.i(TAG, "cmd: " + cmd);
        isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);

        if (isSuccessed) {
            SVLog.i(TAG, "audioReplaceInternal isSuccessed:" + isSuccessed);
        } else {
            SVLog.i(TAG, "audioReplaceInternal isFailed:" + isSuccessed);
        }
        if (isSuccessed && (mProcessCallback != null)) {
            mProcessCallback.onSuccess();
            return isSuccessed;
        }
        if (mProcessCallback != null) {
            mProcessCallback.onFailure();
        }

        return isSuccessed;
    }

    /**
     * Cleanup runs whether the replace succeeded, failed or stopped early.
     */
    private void executeInternal() {
        SVLog.i(TAG, "executeInternal in");
        audioReplaceInternal();
        if (null != mTempAudioFileListPath) {
            File tmpFileList = new File(mTempAudioFileListPath);
            if (tmpFileList.exists()) {
                tmpFileList.delete();
            }
        }
        //delete temp concat audio
        if (null != mTempAudioConcatPath) {
            File tmpFileConcatPath = new File(mTempAudioConcatPath);
            if (tmpFileConcatPath.exists()) {
                tmpFileConcatPath.delete();
            }
        }
        SVLog.i(TAG, "executeInternal out");
    }

    /**
     * false blocks until the whole job and cleanup finish; true returns at once and the callbacks
     * run on the executor thread.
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
