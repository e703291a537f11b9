/*
 * Builds and runs one ffmpeg command that lays several videos out on a single canvas. execute
 * checks its inputs, probes the first video for its length, writes a filter graph that overlays
 * each scaled input onto a black colour source in list order, then runs the command on the calling
 * thread. Progress comes back through the IFfmpegCallback made in the constructor, which turns
 * each frame time into a percentage of the first video's length. The result is both returned and
 * reported once to the IProcessCallback.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.base.ffmpeg.IFfmpegCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.List;

/**
 * Places several videos on one width x height black canvas, each scaled to its own size at its
 * own position, and encodes the result with the first video's audio. The output lasts as long as
 * the first video.
 */
public class VideoUnion {
    public static final String TAG = VideoUnion.class.getSimpleName();

    public static class VideoOverlayInfo {
        public String mVideoPath;
        public int mWidth;
        public int mHeight;
        public int mOverlayX;
        public int mOverlayY;
    }

    private List<VideoOverlayInfo> mOverlayInfos;
    private String mOutputPath;
    private int mWidth;
    private int mHeight;
    private String mComment;
    /**
     * Set by execute before the run; until then it is 0 and the progress callback does nothing.
     */
    private double mDurationS;
    private IProcessCallback mProcessCallback;
    private IFfmpegCallback mFfmpegCallback;

    public VideoUnion(List<VideoOverlayInfo> overlayInfos, String outputPath, int width, int height) {
        mOverlayInfos = overlayInfos;
        mOutputPath = outputPath;
        mWidth = width;
        mHeight = height;
        mFfmpegCallback = new IFfmpegCallback() {
            @Override
            public void onCallback(Bundle result) {
                // Bundles are ignored until a positive length is known and a listener is set,
                // which also avoids dividing by zero.
                if (result == null || mDurationS <= 0 || mProcessCallback == null) {
                    return;
                }
                // frame_pts is in seconds like mDurationS; at 4.5 s into a 15 s video this gives
                // 30.
                int progress = (int) (result.getDouble("frame_pts") / mDurationS * 100);
                // 100 is left for onSuccess, and values outside 0 to 99 are dropped so the bar
                // never goes back or past the end.
                if (progress >= 0 && progress < 100) {
                    mProcessCallback.onProgress(progress);
                }
            }
        };
    }

    public void setCallBack(IProcessCallback callback) {
        mProcessCallback = callback;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public boolean execute() {
        // Invalid setup is reported through onFailure as well as the return value, so callback
        // users see it too.
        if (mOverlayInfos == null || mOverlayInfos.isEmpty() || mOutputPath == null || mWidth <= 0 || mHeight <= 0) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }
            return false;
        }
        // Only the first video is probed; its length drives progress and, through shortest=1, the
        // output length.
        MediaInfo mediaInfo = Ffprobe.getMediaInfo(mOverlayInfos.get(0).mVideoPath);
        if (mediaInfo == null) {
            if (mProcessCallback != null) {
                mProcessCallback.onFailure();
            }
            return false;
        }
        mDurationS = mediaInfo.duration;

        StringBuilder cmd = new StringBuilder("ffmpeg ");
        for (VideoOverlayInfo info : mOverlayInfos) {
            // Input order fixes the stream numbers [0:v], [1:v] and so on used in the filter graph
            // below.
            cmd.append("-i \"").append(info.mVideoPath).append("\" ");
        }
        // The colour source [b0] has no end of its own, so an overlay further on must end the
        // output.
        cmd.append("-filter_complex \"color=c=black:s=").append(mWidth).append("x").append(mHeight).append(" [b0];");
        for (int i = 0; i < mOverlayInfos.size(); i++) {
            VideoOverlayInfo info = mOverlayInfos.get(i);
            // For two inputs the graph reads: [0:v] scale=w0:h0 [v0];[b0][v0]
            // overlay=x0:y0:shortest=1 [b1];[1:v] scale=w1:h1 [v1];[b1][v1] overlay=x1:y1 [b2],
            // and [b2] is mapped as the video.
            cmd.append("[").append(i).append(":v] scale=").append(info.mWidth).append(":").append(info.mHeight)
                .append(" [v").append(i).append("];");
            cmd.append("[b").append(i).append("][v").append(i).append("] overlay=").append(info.mOverlayX).append(":").append(info.mOverlayY);
            if (i == 0) {
                // Only the first overlay has shortest=1, which stops the endless colour source
                // when the first video ends; later inputs are cut or end early on their own.
                cmd.append(":shortest=1");
            }
            cmd.append(" [b").append(i + 1).append("]");
            // The last step closes the quoted graph; every earlier step is followed by a
            // semicolon.
            cmd.append(i == mOverlayInfos.size() - 1 ? "\" " : ";");
        }
        // The trailing ? makes the audio map optional, so a first video with no audio still
        // encodes.
        cmd.append("-map \"[b").append(mOverlayInfos.size()).append("]\" -map 0:a? ");
        cmd.append("-c:a libfdk_aac -vcodec libx264 -preset ultrafast ");
        if (!TextUtils.isEmpty(mComment)) {
            cmd.append("-metadata comment=\"").append(mComment).append("\" ");
        }
        cmd.append("-y \"").append(mOutputPath).append("\"");

        SVLog.i(TAG, "cmd: " + cmd);
        // Blocks until ffmpeg finishes; the progress callback fires during this call.
        boolean isSuccessed = FFmpegCmd.executeFfmpegCmd(cmd.toString(), mFfmpegCallback);
        if (mProcessCallback != null) {
            if (isSuccessed) {
                mProcessCallback.onSuccess();
            } else {
                mProcessCallback.onFailure();
            }
        }
        return isSuccessed;
    }
}
