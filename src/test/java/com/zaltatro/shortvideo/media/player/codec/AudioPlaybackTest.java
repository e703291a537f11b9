/*
 * Checks that AudioPlayback reports its current time as the written buffer's timestamp plus the
 * duration of the frames played, and that this still holds after init is called again with a new
 * sample rate while playing.
 */
package com.zaltatro.shortvideo.media.player.codec;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

/**
 * The edit player's PCM output and the time it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {

    /** The current time once it is expected, or what it is after two seconds. */
    private static long timeOnceAt(AudioPlayback playback, long expected) throws InterruptedException {
        // Time advances on its own, so this polls every 10 ms up to 200 times (about 2 s) and
        // returns the last value, so a mismatch shows the actual time.
        long now = playback.getCurrentPresentationTimeUs();
        for (int i = 0; i < 200 && now != expected; i++) {
            Thread.sleep(10);
            now = playback.getCurrentPresentationTimeUs();
        }
        return now;
    }

    @Test
    public void timeGoesOnAfterTheFormatChanges() throws Exception {
        AudioPlayback playback = new AudioPlayback();
        playback.init(MediaFormat.createAudioFormat("audio/raw", 44100, 2));
        playback.play();
        // 4096 bytes of 16-bit stereo are 1024 frames.
        playback.write(ByteBuffer.allocate(4096), 1000000);
        // 1024 * 1000000 / 44100 is 23219 µs in integer division, so the expected time is 1023219.
        assertEquals(1000000 + 1024 * 1000000L / 44100, timeOnceAt(playback, 1000000 + 1024 * 1000000L / 44100));

        // The format is re-initialised without calling play again; at 48000 Hz the same 1024
        // frames last 21333 µs, so the expected time is 5021333.
        playback.init(MediaFormat.createAudioFormat("audio/raw", 48000, 2));
        playback.write(ByteBuffer.allocate(4096), 5000000);
        long now = timeOnceAt(playback, 5000000 + 1024 * 1000000L / 48000);
        // Releasing before the assertion means the playback is freed even when the assertion
        // fails.
        playback.stopAndRelease();
        assertEquals(5000000 + 1024 * 1000000L / 48000, now);
    }
}
