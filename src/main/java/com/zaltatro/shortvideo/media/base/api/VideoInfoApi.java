/*
 * Probes a video once, in the constructor, and answers later questions from that single MediaInfo,
 * so repeated queries do not re-run ffprobe.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.process.Ffprobe;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;

/**
 * The probed facts of one video file.
 */
public class VideoInfoApi {
    private final MediaInfo mMediaInfo;

    public VideoInfoApi(String videoPath) {
        mMediaInfo = Ffprobe.getMediaInfo(videoPath);
    }

    /**
     * Length in seconds, 0 when the file could not be probed.
     */
    public double GetVideoDuration() {
        // duration is the container length that Ffprobe reads from the format section.
        return mMediaInfo == null ? 0 : mMediaInfo.duration;
    }
}
