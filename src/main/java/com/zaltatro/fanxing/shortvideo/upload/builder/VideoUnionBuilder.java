/*
 * Configures a VideoUnionApi that combines several overlay videos into one output, sizing the
 * canvas from the number of inputs in build.
 */
package com.zaltatro.fanxing.shortvideo.upload.builder;

import com.zaltatro.shortvideo.media.base.api.VideoUnionApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoUnion;

import java.util.List;

public class VideoUnionBuilder {
    protected List<VideoUnion.VideoOverlayInfo> overlayInfos;
    protected String outputPath;
    protected int width;
    protected int height;
    protected IProcessCallback callback;

    public VideoUnionBuilder setOverlayInfos(List<VideoUnion.VideoOverlayInfo> overlayInfos) {
        this.overlayInfos = overlayInfos;
        return this;
    }

    public VideoUnionBuilder setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    public VideoUnionBuilder setCallback(IProcessCallback callback) {
        this.callback = callback;
        return this;
    }

    public VideoUnionApi build() {
        // With a null list, width and height keep their field values, which are 0 unless a
        // subclass sets them.
        if (overlayInfos != null) {
            int videoCount = overlayInfos.size();
            // 每行两个视频，宽固定 540，每行高 480
            width = 540;
            // Odd counts round up to a full row: 3 videos give (3+1)/2 = 2 rows, so a height of
            // 960. 4 videos also give 960, 1 video gives 480, and an empty list gives 0.
            height = ((videoCount + 1) / 2) * 480;
        }
        VideoUnionApi videoUnionApi = new VideoUnionApi(overlayInfos, outputPath, width, height);
        videoUnionApi.setCallBack(callback);
        return videoUnionApi;
    }
}
