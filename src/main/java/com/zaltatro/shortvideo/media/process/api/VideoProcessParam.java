/*
 * A plain data holder. isNeedAudio defaults to true, and every other field starts at zero or null
 * until set.
 */
package com.zaltatro.shortvideo.media.process.api;

/**
 * Output settings of a MediaProcess run; a size of 0 takes the first source's size.
 */
public class VideoProcessParam {
    public int targetVideoWidth;
    public int targetVideoHeight;
    public boolean isNeedAudio = true;
    public String comment;
    public long totalVideoDurationMs;
}
