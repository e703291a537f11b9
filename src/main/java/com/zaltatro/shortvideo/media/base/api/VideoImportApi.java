/*
 * Imports a local video by forwarding to one VideoImport built from an input and an output path.
 * setParams supplies the start, length and rotation, setCallback the listener, execute starts the
 * job and cancel stops it; each call goes unchanged to VideoImport.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoImport;

/**
 * Imports a local video (rotate, trim, size cap) through VideoImport.
 */
public class VideoImportApi {
    private final VideoImport mVideoImport;

    public VideoImportApi(String inputPath, String outputPath) {
        mVideoImport = new VideoImport(inputPath, outputPath);
    }

    /**
     * startTimeMs is in milliseconds but totalTimeS in seconds; rotate is passed on as given.
     */
    public void setParams(int startTimeMs, float totalTimeS, int rotate) {
        mVideoImport.setParams(startTimeMs, totalTimeS, rotate);
    }

    public void setCallback(IProcessCallback callback) {
        mVideoImport.setCallback(callback);
    }

    public void execute(boolean runInBackground) {
        mVideoImport.execute(runInBackground);
    }

    public void cancel() {
        mVideoImport.cancel();
    }
}
