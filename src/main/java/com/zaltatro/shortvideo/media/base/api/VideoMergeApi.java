/*
 * Concatenates the segments listed in a concat list file into outputPath through one VideoMerge
 * built in the constructor; the callback and run mode are passed on unchanged.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoMerge;

/**
 * Joins the recorded segments named in a concat list file through VideoMerge.
 */
public class VideoMergeApi {
    private final VideoMerge mVideoMerge;

    public VideoMergeApi(String inFileList, String outputPath) {
        mVideoMerge = new VideoMerge(inFileList, outputPath);
    }

    public void setCallback(IProcessCallback callback) {
        mVideoMerge.setCallback(callback);
    }

    public void execute(boolean runInBackground) {
        mVideoMerge.execute(runInBackground);
    }
}
