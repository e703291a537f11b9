/*
 * Gives Robolectric's MediaPlayer the length of an mp3 source by running the host's ffprobe on the
 * source path. ffprobe prints the container's format name and duration; only an mp3 yields
 * MediaInfo, and any failure yields null.
 */
package com.zaltatro.shortvideoapp.appImpl;

import java.io.InputStream;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the device's MediaPlayer learns from an mp3 it is given (a file path or an http address):
 * its length, as the host's ffprobe reads it. Other media are left to Mp4MediaInfo.
 */
final class Mp3MediaInfo {
    private Mp3MediaInfo() {
    }

    static ShadowMediaPlayer.MediaInfo of(DataSource source) {
        // DataSource keeps the path in a private field, which is read by reflection.
        String path = ReflectionHelpers.getField(source, "dataSource");
        String[] probed;
        try {
            // With nw=1:nk=1 ffprobe prints only the values, one per line, so the output is the
            // format name followed by the duration.
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                    "format=format_name,duration", "-of", "default=nw=1:nk=1", path).start();
            try (InputStream in = process.getInputStream()) {
                // Output is read to the end before waitFor, so ffprobe cannot block on a full pipe
                // while this thread waits for it.
                probed = new String(in.readAllBytes()).trim().split("\\s+");
            }
            // A non-zero exit, anything other than exactly two values, or a format other than mp3
            // gives null.
            if (process.waitFor() != 0 || probed.length != 2 || !probed[0].equals("mp3")) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        // Seconds are turned into whole milliseconds by truncation; a duration of 3.7 gives 3700.
        return new ShadowMediaPlayer.MediaInfo((int) (Double.parseDouble(probed[1]) * 1000), 0);
    }
}
