/*
 * Saves the frame at startMs of the input video to outputPath through one VideoSnapshot built in
 * the constructor; setCallback and execute forward unchanged, with runInBackground deciding the
 * thread.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;

/**
 * Writes one frame of a video as an image through VideoSnapshot.
 */
public class VideoSnapshotApi {
    private final VideoSnapshot mVideoSnapshot;

    public VideoSnapshotApi(String inputPath, String outputPath, int startMs) {
        mVideoSnapshot = new VideoSnapshot(inputPath, outputPath, startMs);
    }

    public void setCallback(IProcessCallback callback) {
        mVideoSnapshot.setCallback(callback);
    }

    public void execute(boolean runInBackground) {
        mVideoSnapshot.execute(runInBackground);
    }
}
