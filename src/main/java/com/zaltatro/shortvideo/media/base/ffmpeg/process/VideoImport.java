/*
 * Re-encodes an imported video into an H.264 file with AAC audio, optionally trimmed and rotated,
 * and scaled down to fit 720 by 1280 when both sides exceed it. executeInternal probes the input,
 * swaps width and height for the stream's own rotation and for the requested one, gets even output
 * dimensions from compute and builds one ffmpeg command; a file with no audio gets a generated
 * silent track. setParams and setCallback should be called before execute, since the command and
 * the reports read their fields. A frame callback created in the constructor turns frame times
 * into throttled progress percentages.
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

public class VideoImport {

    private static final String TAG = VideoImport.class.getSimpleName();

    /**
     * Start in milliseconds; -1 means no -ss option.
     */
    private int mStartTimeMSec;
    /**
     * Clip length in seconds; -1 means the full file, no output -t, and no progress reports, since
     * the frame callback needs a positive value.
     */
    private float mTotalTimeSec;
    /**
     * Requested rotation in degrees; only 90, 180 and 270 add transpose filters.
     */
    private int mRotate;
    private String mOutputPath;
    private String mInputPath;

    private IFfmpegCallback mFfmpegCallback;
    private IProcessCallback mProcessCallback;

    private int mCount;
    private int mProcessCount;
    /**
     * Output size, defaulting to 720 by 1280 and overwritten by compute on each run.
     */
    private int mDestWidth;
    private int mDestHeight;

    private boolean mIsCancel;

    /**
     * Only the paths are taken here; start, length and rotation keep their -1, -1 and 0 defaults
     * unless setParams is called.
     */
    public VideoImport(String inputPath, String outputPath) {
        mStartTimeMSec = -1;
        mTotalTimeSec = -1.0f;
        mRotate = 0;
        mOutputPath = null;
        mInputPath = null;
        mFfmpegCallback = null;
        mProcessCallback = null;
        mCount = 0;
        mProcessCount = 0;
        mDestWidth = 720;
        mDestHeight = 1280;
        mIsCancel = false;

        mInputPath = inputPath;
        mOutputPath = outputPath;
        mFfmpegCallback = new IFfmpegCallback() {
            @Override
            public void onCallback(Bundle result) {
                if (result == null) {
                    return;
                }
                if (mTotalTimeSec <= 0) {
                    return;
                }
                double sec = result.getDouble("frame_pts");
                // frame_pts divided by the clip length, e.g. 3.0 s into a 12 s clip gives 25.
                int progress = (int) (sec / mTotalTimeSec * 100);
                if (mProcessCallback != null && (progress >= 0 && progress < 100)) {
                    mCount++;
                    if (progress > mProcessCount) {
                        mProcessCount = progress;
                    }
                    // Throttles reporting to every tenth accepted frame and sends the maximum seen
                    // so far.
                    if (mCount % 10 == 0) {
                        mProcessCallback.onProgress(mProcessCount);
                    }
                }
            }
        };
    }

    /**
     * Also resets the progress counters, so a reused instance starts again from zero.
     */
    public void setParams(int startTime, float totalTime, int rotate) {
        SVLog.i(TAG, "mStartTimeMS=" + startTime + " mTotalTime=" + totalTime + " rotate=" + rotate);
        mStartTimeMSec = startTime;
        mTotalTimeSec = totalTime;
        mProcessCount = 0;
        mCount = 0;
        mRotate = rotate;
    }

    /**
     * Expects the short side as the width; when both sides exceed 720 by 1280 the larger scale
     * factor is used so both fit, e.g. 1440x2160 has factors 2.0 and 1.6875 and gives 720x1080,
     * while smaller sizes are kept.
     */
    private void compute(int oldWidth, int oldHeight) {
        int aimeHeight = 1280;
        int aimWidth = 720;

        if (oldWidth > aimWidth && oldHeight > aimeHeight) {
            float widthScale = ((float) oldWidth) / aimWidth;
            float heightScale = ((float) oldHeight) / aimeHeight;
            if (widthScale >= heightScale) {
                mDestWidth = aimWidth;
                mDestHeight = (int) (((float) oldHeight) / widthScale);
            } else {
                mDestHeight = aimeHeight;
                mDestWidth = (int) (((float) oldWidth) / heightScale);
            }
        } else {
            mDestWidth = oldWidth;
            mDestHeight = oldHeight;
        }

        // Odd values are lowered by one so both dimensions are even, e.g. 1081 becomes 1080.
        if (mDestWidth % 2 != 0) {
            mDestWidth -= 1;
        }
        if (mDestHeight % 2 != 0) {
            mDestHeight -= 1;
        }
    }

    private boolean checkParam() {
        if (mInputPath == null || mOutputPath == null) {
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
        if (!checkParam()) {
            return;
        }
        MediaInfo mediaInfo = Ffprobe.getMediaInfo(mInputPath);
        if (mediaInfo == null) {
            if (null != mProcessCallback) {
                mProcessCallback.onFailure();
            }
            return;
        }
        double duration = mediaInfo.duration;
        int oldWidth = mediaInfo.width;
        int oldHeight = mediaInfo.height;
        int vrotate = (int) mediaInfo.v_rotate;
        float fps = mediaInfo.frame_rate;

        // A stream tagged 90 or 270 has its stored width and height swapped to the displayed size;
        // a requested 90 or 270 rotation swaps them again.
        if (vrotate == 90 || vrotate == 270) {
            int temp = oldWidth;
            oldWidth = oldHeight;
            oldHeight = temp;
        }
        if (mRotate == 90 || mRotate == 270) {
            int temp = oldWidth;
            oldWidth = oldHeight;
            oldHeight = temp;
        }
        // compute always receives the short side first; for a landscape or square source the
        // result is swapped back, e.g. 1920x1080 gives 720x1280 and then 1280x720.
        if (oldWidth < oldHeight) {
            compute(oldWidth, oldHeight);
        } else {
            compute(oldHeight, oldWidth);
            int temp = mDestWidth;
            mDestWidth = mDestHeight;
            mDestHeight = temp;
        }

        StringBuilder transcodeCmd = new StringBuilder();
        transcodeCmd.append("ffmpeg ");
        // With no audio stream, a silent stereo source becomes the first input, limited by this -t
        // to the clip length or the full duration.
        if (mediaInfo.audio_codec_name == null) {
            if (mTotalTimeSec > 0) {
                transcodeCmd.append("-t " + mTotalTimeSec);
            } else {
                transcodeCmd.append("-t " + duration);
            }
            transcodeCmd.append(" -f lavfi -i \"aevalsrc=0|0\" ");
        }

        // -accurate_seek and the -ss that follows are input options, so they apply to the video
        // input named by the next -i.
        transcodeCmd.append("-accurate_seek ");
        if (mStartTimeMSec >= 0) {
            // Formatted in UTC so the formatted time is elapsed time, as in AudioTranscode.
            int audiostart = mStartTimeMSec;
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String hms = format.format(audiostart);
            transcodeCmd.append("-ss ");
            transcodeCmd.append("\"");
            transcodeCmd.append(hms);
            transcodeCmd.append("\" ");

        }
        transcodeCmd.append("-i \"" + mInputPath + "\" ");
        // This -t comes after the input, so it bounds the output length.
        if (mTotalTimeSec > 0) {
            transcodeCmd.append("-t ");
            transcodeCmd.append(mTotalTimeSec + " ");
        }
        // Frame rates above 30 are capped at 30, lower ones are kept.
        if (fps > 30.f) {
            transcodeCmd.append("-r 30 ");
        }
        transcodeCmd.append("-profile:v ");
        transcodeCmd.append("high ");

        transcodeCmd.append("-filter_complex ");
        transcodeCmd.append("\"");
        // transpose=1 turns 90 degrees clockwise and transpose=2 turns 90 degrees
        // counterclockwise, so 180 uses two clockwise turns; scale then uses the size already
        // swapped for the rotation.
        if (mRotate == 90) {
            transcodeCmd.append("transpose=1,");
        } else if (mRotate == 180) {
            transcodeCmd.append("transpose=1,transpose=1,");
        } else if (mRotate == 270) {
            transcodeCmd.append("transpose=2,");
        }
        transcodeCmd.append("scale=" + mDestWidth + ":" + mDestHeight + "\" ");

        transcodeCmd.append("-c:a ");
        transcodeCmd.append("libfdk_aac ");
        transcodeCmd.append("-vcodec ");
        transcodeCmd.append("libx264 ");
        transcodeCmd.append("-preset ");
        transcodeCmd.append("ultrafast ");

        transcodeCmd.append("-crf ");
        transcodeCmd.append("5 ");

        transcodeCmd.append("-g ");
        transcodeCmd.append("0 ");

        transcodeCmd.append("-y ");
        transcodeCmd.append("\"" + mOutputPath + "\"");
        String cmd = transcodeCmd.toString();
        SVLog.i(TAG, "cmd: " + cmd);

        // Runs synchronously; mFfmpegCallback drives progress during the run, and the returned
        // flag picks onSuccess or onFailure.
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, mFfmpegCallback);
        if (mProcessCallback != null && isSuccessed) {
            SVLog.i(TAG, "VideoImport isSuccessed:" + isSuccessed);
            mProcessCallback.onSuccess();
        } else if (mProcessCallback != null) {
            SVLog.i(TAG, "VideoImport isFailed:" + isSuccessed);
            mProcessCallback.onFailure();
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
     * Stops the running command through FFmpegCmd; whatever executeFfmpegCmd then returns decides
     * which callback executeInternal fires.
     */
    public void cancel() {
        FFmpegCmd.cancelFfmpegCmd();
        mIsCancel = true;
    }
}
