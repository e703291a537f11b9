/*
 * Holds a process-wide sample rate and channel count in static fields, with defaults of 44100 Hz
 * and 2 channels.
 */
package com.zaltatro.shortvideo.media.player.audio;

/**
 * The PCM format (sample rate, channel count) of the edit preview's background audio, as probed
 * from its file.
 */
public class AudioTrackWrapper {
    private static int sSampleRate = 44100;
    private static int sChannels = 2;

    /**
     * Values of 0 or less (not probed) keep the earlier ones.
     */
    public static void setParams(int sampleRate, int channels) {
        // Each value is checked on its own, so setParams(48000, 0) changes only the rate.
        if (sampleRate > 0) {
            sSampleRate = sampleRate;
        }
        if (channels > 0) {
            sChannels = channels;
        }
    }
}
