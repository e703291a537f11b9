/*
 * Static entry that returns Ffprobe's MediaInfo for a path, or null when probing yields nothing.
 */
package com.zaltatro.shortvideo.media.base.api;

import com.zaltatro.shortvideo.media.base.ffmpeg.process.Ffprobe;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;

/**
 * Public entry to the ffprobe reading of a file.
 */
public class FfprobeApi {

    public static MediaInfo getMediaInfo(String path) {
        return Ffprobe.getMediaInfo(path);
    }
}
