/*
 * Plain record that Ffprobe fills from its JSON output. The v_ and video_ fields come from the
 * first video stream, the audio fields from the first audio stream, and duration from the
 * container's format section.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

/**
 * What ffprobe reports of a media file; durations are in seconds, v_rotate in degrees. A field of
 * a stream the file lacks keeps its default (null codec name, 0).
 */
public class MediaInfo {
    /**
     * Container length in seconds; it is also the fallback for video_duration and audio_duration
     * when a stream gives none.
     */
    public double duration;

    public String v_codec_name;
    public int width;
    public int height;
    public float frame_rate;
    public int v_rotate;
    public double video_duration;

    public String audio_codec_name;
    public double audio_duration;
    public int audioSampleRate;
    public int audioChannels;
}
