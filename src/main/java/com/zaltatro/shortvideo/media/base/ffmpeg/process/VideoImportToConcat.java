/*
 * Builds one video from a list of clips and a music track by running a chain of ffmpeg commands.
 * execute first joins the clips' video streams into a silent temp file, in groups of ten when
 * there are more than ten. It then probes that file for its length, cuts the track when a start
 * time is set, and repeats it with the concat demuxer when it is shorter than the video. Finally
 * it muxes that audio onto the video. The steps share state through fields: temp paths, probed
 * durations, and the progress counters fed by the ffmpeg callback. Temp files sit beside the
 * output and are deleted after failure, cancel or completion.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.os.Bundle;

import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IFfmpegCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VideoImportToConcat {
    public static final String TAG = VideoImportToConcat.class.getSimpleName();
    private List<VideoConcatInfo> mVideoConcatInfoList = null;

    private String mAccompanyPath = null;
    private String mOutputVideoPath = null;
    private String mTempVideoConcatPath = null;
    /**
     * Track cut bounds in milliseconds; a value of zero or less leaves that bound unset.
     */
    private int mAudioStartMs = -1;
    private int mAudioEndMs = -1;
    IProcessCallback mProcessCallback = null;

    /**
     * Durations in seconds: the probed track length, the probed silent-video length, and the
     * length of the audio that is actually muxed after cutting and looping.
     */
    double mAudio_durationS = -1;
    double mVideo_durationS = -1;
    double mFinalAudio_durationS = -1;
    /**
     * Set once the looped audio file exists, so the final mux reads it instead of the cut or
     * original track.
     */
    boolean mIsAudioConcat = false;

    private String mTempCutAudioPath = null;
    private String mTempAudioConcatPath = null;
    private String mTempAudioFileListPath = null;

    IFfmpegCallback mFfmpegCallback = null;
    /**
     * Progress state: mCount throttles reports, and mProcessCount keeps the highest percent sent,
     * so reported progress never goes back.
     */
    private int mCount = 0;
    private int mProcessCount = 0;
    /**
     * Summed clip duration in seconds, used as the progress denominator; it is doubled when clips
     * are joined in two passes.
     */
    float mTotalTimeS = 0.0f;
    private int mVideoConcatInfoListSize = 0;
    private String mSubStringPath = null;
    private boolean mIsCancel = false;
    /**
     * mCountPts holds the last frame time reported by the current ffmpeg run, and mSegTotalTimeS
     * the time covered by runs already finished, so the percent keeps rising across several runs.
     */
    private double mCountPts = 0.0;
    private double mSegTotalTimeS = 0.0;

    public VideoImportToConcat(List<VideoConcatInfo> videoConcatInfoList,
                               String mMusicAudioPath,
                               int audioStartMs,
                               int audioEndMs,
                               String outputVideoPath) {
        mVideoConcatInfoList = videoConcatInfoList;
        mAccompanyPath = mMusicAudioPath;
        mOutputVideoPath = outputVideoPath;
        mAudioStartMs = audioStartMs;
        mAudioEndMs = audioEndMs;
        mVideoConcatInfoListSize = videoConcatInfoList.size();

        // Temp files go in the output's directory; if the separator sits at position 0, the temp
        // paths stay null and checkParam rejects the run.
        int index = mOutputVideoPath.lastIndexOf(File.separator);
        mSubStringPath = mOutputVideoPath.substring(0, index) + File.separator;
        if (index > 0 && index < mOutputVideoPath.length()) {
            mTempVideoConcatPath = mSubStringPath + "imtempvideo_an" + ".mp4";
            mTempCutAudioPath = mSubStringPath + "tempcutAudio" + ".m4a";
            mTempAudioConcatPath = mSubStringPath + "tempconcatAudio" + ".m4a";
            mTempAudioFileListPath = mSubStringPath + "audiofilelist" + ".txt";
        }

        // Progress from ffmpeg's per-frame callback is the frame time plus the time of earlier
        // runs, over mTotalTimeS. Example: a total of 40 s, earlier runs of 20 s and frame_pts 6
        // give 26 / 40 = 65 percent. Only values 0 to 99 count, and only every tenth such callback
        // reports, sending the highest percent seen; completion comes through onSuccess instead.
        mFfmpegCallback = new IFfmpegCallback() {
            @Override
            public void onCallback(Bundle data) {
                if (data == null) {
                    return;
                }
                // With no total there is no denominator, so callbacks before segProcessInternal
                // sets it are skipped.
                if (mTotalTimeS <= 0) {
                    return;
                }

                double frame_pts = data.getDouble("frame_pts");
                // A negative frame time is left unshifted, gives a negative percent and is
                // ignored.
                if (frame_pts >= 0) {
                    mCountPts = frame_pts;
                    frame_pts += mSegTotalTimeS;
                }
                int process = (int) ((frame_pts / (double)mTotalTimeS) * 100);
                if (mProcessCallback != null && process >= 0 && process < 100) {
                    ++mCount;
                    if (process > mProcessCount) {
                        mProcessCount = process;
                    }

                    if (mCount % 10 == 0) {
                        mProcessCallback.onProgress(mProcessCount);
                    }
                }
            }
        };
    }

    public void setCallBack(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    /**
     * A missing track path or temp video path fails the run before any ffmpeg call.
     */
    private boolean checkParam() {
        if (mVideoConcatInfoList == null
            || mAccompanyPath == null
            || mOutputVideoPath == null
            || mTempVideoConcatPath == null
            ) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }
            return false;
        }

        return true;
    }

    /**
     * Joins videos[start, end) into outputPath as one video-only libx264 file at 25 fps. Filter
     * input indexes are relative to start because each command numbers its inputs from 0: start 10
     * and end 20 give inputs 0 to 9 and concat=n=10. Failure is reported through onFailure here.
     */
    private boolean videoConcatInternal(int start, int end, List<VideoConcatInfo> videos, String outputPath) {
        SVLog.i(TAG, "videoConcatInternal start");
        StringBuilder ffmpegInput = new StringBuilder();
        StringBuilder ffmpegFilterInput = new StringBuilder();
        StringBuilder ffmpegOutInput = new StringBuilder();

        ffmpegInput.append("ffmpeg");
        ffmpegFilterInput.append(" -filter_complex \"");
        for (int i = start; i < end; i++) {
            ffmpegInput.append(" -i \"" + videos.get(i).mVideoPath + "\"");
            // setsar=1/1 gives every input the same sample aspect ratio, which the concat filter
            // needs to join them.
            ffmpegFilterInput.append("[" + (i-start) + ":v]setsar=1/1 [v" + (i-start) + "],");
        }
        for (int i = start; i < end; i++) {
            ffmpegFilterInput.append("[v" + (i-start) + "]");
        }
        // v=1 with no a= option keeps only video; audioReplaceInternal adds the audio later.
        ffmpegFilterInput.append("concat=n=" + (end - start) + ":v=1 [ov]" + "\"");
        ffmpegOutInput.append(" -r 25 -c:v libx264 -preset ultrafast -crf 5 -g 0 -map \"[ov]\" -y \"" + outputPath + "\"");
        String cmd = ffmpegInput.toString()
            + ffmpegFilterInput.toString()
            + ffmpegOutInput.toString();

        SVLog.i(TAG, "cmd: " + cmd);

        boolean tempResult = FFmpegCmd.executeFfmpegCmd(cmd, mFfmpegCallback);
        if (tempResult) {
            SVLog.i(TAG, "videoConcatInternal isSuccessed:" + tempResult);
        } else {
            SVLog.i(TAG, "videoConcatInternal isFailed:" + tempResult);
        }
        if (!tempResult && mProcessCallback != null) {
            mProcessCallback.onFailure();
        }

        // Adds this run's last frame time to the offset, so the next run's progress continues from
        // here rather than from zero.
        mSegTotalTimeS += mCountPts;
        SVLog.i(TAG, "videoConcatInternal end mSegTotalTimeS: " + mSegTotalTimeS);
        return tempResult;
    }

    /**
     * Joins all clips into mTempVideoConcatPath. Up to ten clips go into one ffmpeg run. More
     * clips are joined in groups of ten plus a remainder group, each into its own temp file, and
     * those files are then joined. Example: 23 clips give segCount 2 and mod 3, so clips 0-9,
     * 10-19 and 20-22 become three files before one final run joins them; 20 clips give no
     * remainder file.
     */
    private boolean segProcessInternal() {
        SVLog.i(TAG, "segProcessInternal start mVideoConcatInfoListSize: " + mVideoConcatInfoListSize);
        boolean tempResult = false;
        int total = 0;
        for (int i = 0; i < mVideoConcatInfoListSize; i++) {
            total += mVideoConcatInfoList.get(i).mDurationMS;
        }

        mTotalTimeS = total / 1000.0f;
        SVLog.i(TAG, "mTotalTimeS is " + mTotalTimeS);

        if (mVideoConcatInfoListSize> 10) {
            int segCount = mVideoConcatInfoListSize/ 10;
            int mod = mVideoConcatInfoListSize% 10;
            if (segCount > 0) {
                // The grouped path encodes the full length twice, once in the groups and once in
                // the final join, so the progress denominator covers both.
                mTotalTimeS += mTotalTimeS;
            }
            String outputPath = "";
            List<VideoConcatInfo> tempVideoList = new ArrayList<>();
            for (int j = 0; j < segCount; j++) {
                outputPath = mSubStringPath + "imtempvideo_an" + j + ".mp4";
                tempResult = videoConcatInternal(j * 10, (j + 1) * 10, mVideoConcatInfoList, outputPath);
                // On failure or cancel, this group's output file is removed and the run stops.
                if (tempResult && !mIsCancel) {
                    VideoConcatInfo videoConcatInfo = new VideoConcatInfo();
                    videoConcatInfo.mVideoPath = outputPath;
                    MediaInfo mediaInfo = FfprobeApi.getMediaInfo(videoConcatInfo.mVideoPath);
                    if (mediaInfo != null) {
                        videoConcatInfo.mDurationMS = (int) mediaInfo.duration * 1000;
                    }
                    tempVideoList.add(videoConcatInfo);
                } else {
                    File file = new File(outputPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    return false;
                }
            }
            if (mod != 0) {
                SVLog.i(TAG, "segProcessInternal the rest proces start");
                outputPath = mSubStringPath + "imtempvideo_anrest" + ".mp4";
                tempResult = videoConcatInternal((segCount * 10),
                    mVideoConcatInfoListSize,
                    mVideoConcatInfoList,
                    outputPath);

                if (tempResult && !mIsCancel) {
                    VideoConcatInfo restVideoConcatInfo = new VideoConcatInfo();
                    restVideoConcatInfo.mVideoPath = outputPath;
                    MediaInfo mediaInfo = FfprobeApi.getMediaInfo(restVideoConcatInfo.mVideoPath);
                    if (mediaInfo != null) {
                        restVideoConcatInfo.mDurationMS = (int) mediaInfo.duration * 1000;
                    }
                    tempVideoList.add(restVideoConcatInfo);
                    SVLog.i(TAG, "segProcessInternal the rest proces end");
                } else  {
                    File file = new File(outputPath);
                    if (file.exists()) {
                        file.delete();
                    }

                    return false;
                }
            }
            SVLog.i(TAG, "segProcessInternal all process start");
            tempResult = videoConcatInternal(0, tempVideoList.size(), tempVideoList, mTempVideoConcatPath);
            SVLog.i(TAG, "segProcessInternal all process end");

            // Group files are deleted after the final join, whether it succeeded or not.
            for (int j = 0; j < tempVideoList.size(); j++) {
                String path = tempVideoList.get(j).mVideoPath;
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        } else {
            tempResult = videoConcatInternal(0,
                mVideoConcatInfoListSize,
                mVideoConcatInfoList,
                mTempVideoConcatPath);
        }
        SVLog.i(TAG, "segProcessInternal end");
        return tempResult;
    }

    /**
     * Probes the track, checks the cut bounds and, when a start is set, stream-copies the range
     * into mTempCutAudioPath. It sets mFinalAudio_durationS, which audioReplaceInternal compares
     * with the video length.
     */
    private boolean audioCutInternal() {
        SVLog.i(TAG, "audioCutInternal start");
        MediaInfo mediaInfo = Ffprobe.getMediaInfo(mAccompanyPath);
        boolean tempResult = false;
        String hms = null;

        if (mediaInfo == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }
            SVLog.e(TAG, "audioCutInternal get audio mediainfo: onFail");
            return false;
        }

        String audio_codec_name = mediaInfo.audio_codec_name;
        mAudio_durationS = mediaInfo.audio_duration;

        SVLog.i(TAG, "mAudio_durationS: " + mAudio_durationS);
        SVLog.i(TAG, "audio_codec_name: " + audio_codec_name);

        if (audio_codec_name == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }

            SVLog.e(TAG, "audioCutInternal audio audio_codec_name: onFail");
            return false;
        }
        // Rejects an end before the start, or an end past the track. Example: start 5000 with end
        // 3000 fails; an end of -1 passes both tests.
        if ((mAudioEndMs > 0 && (mAudioEndMs < mAudioStartMs)) || (((double)mAudioEndMs / 1000.0) > mAudio_durationS)) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }

            SVLog.e(TAG, "audioCutInternal audio end pts is error");
            return false;
        }
        mFinalAudio_durationS = mAudio_durationS;
        SVLog.i(TAG, "audioCutInternal mAudioStartMs: "
            + mAudioStartMs + " mAudioEndMs: " + mAudioEndMs);
        if (mAudioStartMs > 0) {
            // SimpleDateFormat formats in UTC here, so that a millisecond count prints as a plain
            // elapsed time such as 00:01:05.
            int audiostart = mAudioStartMs;
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            hms = sdf.format(audiostart);

            SVLog.i(TAG, "audiostart: " + audiostart);
            SVLog.i(TAG, "hms is " + hms);
            // Example: a 180 s track with start 65000 keeps 115 s; adding end 95000 keeps 30 s.
            mFinalAudio_durationS = mAudio_durationS - (double)mAudioStartMs / 1000.0;
            if (mAudioEndMs > 0) {
                mFinalAudio_durationS = (mAudioEndMs - mAudioStartMs) / 1000.0;
            }

            String ffmpegInputCmd = " -i \"" + mAccompanyPath + "\" ";
            String ffmpegCutStartCmd = "\"" + hms + "\" ";
            // -c copy cuts the range without re-encoding.
            String ffmpegCutDurationCmd = mFinalAudio_durationS + " -c copy -y ";
            String ffmpegOutputCmd = "\"" + mTempCutAudioPath + "\"";
            String cmd = "ffmpeg " + ffmpegInputCmd
                + "-ss " + ffmpegCutStartCmd
                + "-t " + ffmpegCutDurationCmd
                + ffmpegOutputCmd;
            SVLog.i(TAG, "cmd: " + cmd);

            tempResult = FFmpegCmd.executeFfmpegCmd(cmd, null);
            if (tempResult) {
                SVLog.i(TAG, "audioCutInternal isSuccessed:" + tempResult);
            } else {
                SVLog.i(TAG, "audioCutInternal isFailed:" + tempResult);
            }
            if (!tempResult && mProcessCallback != null) {
                mProcessCallback.onFailure();
                return false;
            }
        }

        SVLog.i(TAG, "audioCutInternal end mFinalAudio_durationS is " + mFinalAudio_durationS);
        return true;
    }

    /**
     * Repeats the audio in use, cut or original, enough times to cover the video, and joins the
     * copies into mTempAudioConcatPath with ffmpeg's concat demuxer.
     */
    private boolean audioConcatInternal() {
        SVLog.i(TAG, "audioConcatInternal start");
        String line = "";
        if (mAudioStartMs > 0) {
            line = "file '" + mTempCutAudioPath + "'\r\n";
        } else {
            line = "file '" + mAccompanyPath + "'\r\n";
        }

        SVLog.i(TAG, "audioConcatInternal mFinalAudio_durationS: "
            + mFinalAudio_durationS + " mVideo_durationS: " + mVideo_durationS);
        // With a length of zero the counting loop below could never reach the video length, so
        // that case is rejected first.
        if (mFinalAudio_durationS <= 0) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }
            SVLog.e(TAG, "audioConcatInternal audio duration is not positive");
            return false;
        }
        double count = 0;
        int filecount = 0;
        // Counts whole copies until they reach the video length: a 70 s video with 30 s of audio
        // gives 30, 60, 90, so three copies and 90 s.
        while (count < mVideo_durationS) {
            count += mFinalAudio_durationS;
            ++filecount;
        }
        mFinalAudio_durationS = count;
        SVLog.i(TAG, "audioConcatInternal mFinalAudio_durationS: "
            + mFinalAudio_durationS + " filecount: " + filecount);
        // The list file is rewritten from scratch, with one file line per copy.
        File file = new File(mTempAudioFileListPath);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            for (int i = 0; i < filecount; i++) {
                writer.write(line);
            }

            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String ffmpegListCmd = "-i \"" + mTempAudioFileListPath + "\" ";
        String ffmpegOutputCmd = "\"" + mTempAudioConcatPath + "\"";
        // -safe 0 lets the list hold absolute paths; -c copy joins the copies without re-encoding.
        String cmd = "ffmpeg -f concat -safe 0 "
            + ffmpegListCmd
            + "-c copy -y "
            + ffmpegOutputCmd;
        SVLog.i(TAG, "cmd: " + cmd);
        boolean tempResult = FFmpegCmd.executeFfmpegCmd(cmd, null);
        if (tempResult) {
            SVLog.i(TAG, "audioConcatInternal isSuccessed:" + tempResult);
        } else {
            SVLog.i(TAG, "audioConcatInternal isFailed:" + tempResult);
        }

        if (!tempResult && mProcessCallback != null) {
            mProcessCallback.onFailure();
            return false;
        }

        mIsAudioConcat = true;
        SVLog.i(TAG, "audioConcatInternal end");
        return true;
    }

    /**
     * Final step: it probes the silent video for its length and prepares the audio. It then
     * stream-copies video from the first input and audio from the second into the output, and
     * reports onSuccess or onFailure itself.
     */
    private boolean audioReplaceInternal() {
        SVLog.i(TAG, "audioReplaceInternal start");
        MediaInfo mediaInfo = Ffprobe.getMediaInfo(mTempVideoConcatPath);
        if (mediaInfo == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }

            SVLog.e(TAG, "get temp video info: onFail");
            return false;
        }

        String v_codec_name = mediaInfo.v_codec_name;
        mVideo_durationS = mediaInfo.video_duration;

        SVLog.i(TAG, "temp video video_duration: " + mVideo_durationS);
        SVLog.i(TAG, "temp video v_codec_name: " + v_codec_name);

        if (v_codec_name == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }

            SVLog.e(TAG, "temp video v_codec_name: onFail");
            return false;
        }

        // Cutting must run before the length test below, since it sets mFinalAudio_durationS.
        if (!audioCutInternal() || mIsCancel) {
            File file = new File(mTempCutAudioPath);
            if (file.exists()) {
                file.delete();
            }
            return false;
        }

        // Audio is looped only when it is shorter than the video; longer audio is trimmed by -t
        // and -shortest.
        if (mVideo_durationS > mFinalAudio_durationS) {
            if (!audioConcatInternal() || mIsCancel) {
                File file = new File(mTempAudioFileListPath);
                if (file.exists()) {
                    file.delete();
                }

                file = new File(mTempAudioConcatPath);
                if (file.exists()) {
                    file.delete();
                }
                return false;
            }
        }

        double limitTimePart = mVideo_durationS;
        String ffmpegInputVideo = " -i \"" + mTempVideoConcatPath + "\" ";
        String ffmpegStartTime = "-ss " + "\"00:00:00\" ";
        // Picks the most processed audio: the looped file, else the cut file, else the original
        // track.
        String ffmpegInputAudio = " -i " + "\""
            + (mIsAudioConcat ? mTempAudioConcatPath :
            (mAudioStartMs > 0 ? mTempCutAudioPath : mAccompanyPath))
            + "\" ";
        String ffmpegLimitDuration = "-t " +  (limitTimePart + " ");
        String ffmpegOutCmd = "-map 0:v -map 1:a "
            + "-c copy -shortest -y "
            + "\"" + mOutputVideoPath + "\"";

        String cmd = "ffmpeg " + ffmpegInputVideo
            + ffmpegStartTime
            + ffmpegInputAudio
            + ffmpegLimitDuration
            + ffmpegOutCmd;

        SVLog.i(TAG, "cmd: " + cmd);
        boolean tempResult = FFmpegCmd.executeFfmpegCmd(cmd, null);

        if (tempResult) {
            SVLog.i(TAG, "audioReplaceInternal isSuccessed:" + tempResult);
        } else {
            SVLog.i(TAG, "audioReplaceInternal isFailed:" + tempResult);
        }

        if (tempResult && mProcessCallback != null) {
            mProcessCallback.onSuccess();
        } else if (mProcessCallback != null) {
            mProcessCallback.onFailure();
        }

        return tempResult;
    }

    /**
     * A failed checkParam is reported once and stops the run.
     */
    public void execute() {
        if (!checkParam()) {
            return;
        }
        // mCountPts is cleared so that an earlier run's value is not added to the offset.
        mCountPts = 0;
        if (!segProcessInternal() || mIsCancel) {
            File file = new File(mTempVideoConcatPath);
            if (file.exists()) {
                file.delete();
            }
            return;
        }

        // audioReplaceInternal reports its own result; the temp files below are removed whatever
        // it returned.
        audioReplaceInternal();

        File tempFile = new File(mTempAudioFileListPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        tempFile = new File(mTempCutAudioPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        tempFile = new File(mTempAudioConcatPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        tempFile = new File(mTempVideoConcatPath);
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    /**
     * Stops the running ffmpeg command and sets mIsCancel, which later steps check after their
     * ffmpeg calls to delete their temp output and stop.
     */
    public void cancel() {
        FFmpegCmd.cancelFfmpegCmd();
        mIsCancel = true;
    }

    /**
     * Describes one input clip; segProcessInternal reads mVideoPath and mDurationMS, the latter in
     * milliseconds, for the progress total.
     */
    public static class VideoConcatInfo {
        public String mVideoPath;
        public int mDurationMS;
        public int mWidth;
        public int mHeight;
        public int targetPicWidth;
        public int targetPicHeight;
    }
}
