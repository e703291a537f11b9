/*
 * Turns one still image into a video clip by running a single ffmpeg command: the image is looped,
 * given the target aspect ratio, scaled to the target size and padded onto a larger canvas in a
 * background colour, then encoded with x264 at 25 fps. setParams must be called before
 * executeInternal or execute, because the command reads every size, offset, colour and duration
 * value from the TranscodeParams with no null check. The outcome is reported through the optional
 * IProcessCallback; no progress is reported.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import com.zaltatro.shortvideo.media.base.api.TranscodeParams;
import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.utils.ExecutorUtils;
import com.zaltatro.shortvideo.media.log.SVLog;

public class SinglePictureToVideo {

    public static final String TAG = SinglePictureToVideo.class.getSimpleName();

    String mPicturePath;
    String mVideoPath;
    /**
     * Supplies the target and canvas sizes, the image's offset on the canvas, the background
     * colour and the duration in seconds.
     */
    TranscodeParams mPictureParams;
    IProcessCallback mProcessCallback;

    public SinglePictureToVideo(String picturePath, String videoPath) {
        mPicturePath = null;
        mVideoPath = null;
        mPictureParams = null;
        mProcessCallback = null;

        mPicturePath = picturePath;
        mVideoPath = videoPath;
    }

    public void setParams(TranscodeParams params) {
        mPictureParams = params;
    }

    public void setCallBack(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    public void executeInternal() {
        StringBuilder transcodeCmd = new StringBuilder();

        transcodeCmd.append("ffmpeg ");

        //图片循环
        transcodeCmd.append("-loop 1 ");

        //输入文件(图片文件)
        transcodeCmd.append("-i " + "\"" + mPicturePath + "\"");

        //视频滤镜
        transcodeCmd.append(" -filter_complex " + "\"");
        // The filter graph chains labelled stages [0:v] to [v0] to [v1] and ends with pad; setdar
        // fixes the display aspect ratio to targetWidth/targetHeight before scale sets the pixel
        // size, e.g. 720/1280 and then 720:1280.
        transcodeCmd.append("[0:v] " + "setdar=" + mPictureParams.targetWidth + "/" + mPictureParams.targetHeight + " [v0]; ");

        transcodeCmd.append("[v0]" + "scale=" + mPictureParams.targetWidth + ":" + mPictureParams.targetHeight + " [v1];");

        // pad places the scaled image at targetX,targetY inside a totalWidth by totalHeight frame
        // filled with backgroundColor; the closing quote ends the filter graph string.
        transcodeCmd.append("[v1] " + "pad=" + mPictureParams.totalWidth + ":" + mPictureParams.totalHeight + ":" + mPictureParams.targetX + ":" +
                mPictureParams.targetY + ":" + mPictureParams.backgroundColor + "\"");

        if (mPictureParams.durationS > 0) {
            // Placed before -f lavfi -i, this -t is an input option for the generated silent
            // source, so that endless source stops after durationS seconds.
            transcodeCmd.append(" -t " + mPictureParams.durationS);
        }

        //音频滤镜
        SVLog.i(TAG, "mPictureParams.durationS: " + mPictureParams.durationS);
        if (mPictureParams.durationS > 0) {
            // aevalsrc=0|0 generates two channels of silence, giving the clip an audio track; it
            // is added only for a positive duration.
            transcodeCmd.append(" -f lavfi -i \"aevalsrc=0|0\"");
        }

        //帧率
        transcodeCmd.append(" -r 25");

        //播放时长
        transcodeCmd.append(" -t " + mPictureParams.durationS);

        //像素格式
        transcodeCmd.append(" -pix_fmt yuv420p ");

        //编码器
        transcodeCmd.append("-c:v libx264 ");

        //编码速度
        transcodeCmd.append("-preset ultrafast ");

        //压缩质量
        transcodeCmd.append("-crf 5 ");

        //关键帧间隔
        transcodeCmd.append("-g 0 ");

        //强制覆盖标识
        transcodeCmd.append("-y ");

        //输出文件(视频文件)
        transcodeCmd.append("\"" + mVideoPath + "\"");

        String cmd = transcodeCmd.toString();
        SVLog.i(TAG, "cmd: " + cmd);

        // Runs synchronously with no frame callback, so only the final result is reported.
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd, null);

        // Logging of the result happens only when a callback is set.
        if (isSuccessed && null != mProcessCallback) {
            SVLog.i(TAG, "SinglePictureToVideo isSuccessed:" + isSuccessed);
            mProcessCallback.onSuccess();
        } else if (null != mProcessCallback) {
            SVLog.i(TAG, "SinglePictureToVideo isFailed:" + isSuccessed);
            mProcessCallback.onFailure();
        }
    }

    /**
     * @param runInBackground 为true时在后台线程执行，否则在当前线程执行
     */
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
}
