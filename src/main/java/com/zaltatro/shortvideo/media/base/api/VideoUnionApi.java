/*
 * Forwards a duet layout to VideoUnion: the overlay list, output path and canvas size go to its
 * constructor, then the callback and comment are set before executeUnion runs it.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoUnion;

import java.util.List;

/**
 * Lays several videos out on one canvas (a duet) through VideoUnion.
 */
public class VideoUnionApi {
    private final VideoUnion mVideoUnion;

    public VideoUnionApi(List<VideoUnion.VideoOverlayInfo> overlayInfos, String outputPath, int width, int height) {
        mVideoUnion = new VideoUnion(overlayInfos, outputPath, width, height);
    }

    public void setCallBack(IProcessCallback callback) {
        mVideoUnion.setCallBack(callback);
    }

    /**
     * Method name kept as is; the text ends up as the output file's comment metadata when not
     * empty.
     */
    public void setCommnet(String comment) {
        mVideoUnion.setComment(comment);
    }

    /**
     * Runs on the calling thread.
     */
    public void executeUnion() {
        // The boolean result is dropped, so success or failure is only visible through the
        // callback.
        mVideoUnion.execute();
    }
}
