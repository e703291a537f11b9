/*
 * Gives Robolectric's MediaPlayer the length of an mp4 source by reading the whole file, or the
 * whole http resource, into memory and parsing its movie header box. A video handler schedules a
 * rendering-start info at time 0. Null is returned when the source cannot be read or has no movie
 * header.
 */
package com.zaltatro.shortvideoapp.appImpl;

import android.media.MediaPlayer;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the device's MediaPlayer learns from an mp4 it is given (a file path or an http address):
 * its length (the movie header) and, for a video track, the first frame drawn once it plays.
 * Other media are unknown here (an mp3: Mp3MediaInfo); Robolectric's MediaPlayer reports an error
 * for what neither knows.
 */
final class Mp4MediaInfo {
    private Mp4MediaInfo() {
    }

    static ShadowMediaPlayer.MediaInfo of(DataSource source) {
        String path = ReflectionHelpers.getField(source, "dataSource");
        byte[] bytes;
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                try (InputStream in = new URL(path).openStream()) {
                    bytes = in.readAllBytes();
                }
            } else {
                bytes = Files.readAllBytes(Paths.get(path));
            }
        } catch (Exception e) {
            return null;
        }
        // ISO-8859-1 maps each byte to exactly one char, so an index found in text is the same
        // offset in bytes.
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        // The index points at the box type; the version byte follows 4 bytes after it.
        int mvhd = text.indexOf("mvhd");
        if (mvhd < 0) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(bytes);
        // Version 0 keeps times in 4 bytes, version 1 in 8 (ISO 14496-12 movie header).
        boolean wide = bytes[mvhd + 4] == 1;
        // In version 0, type (4), version and flags (4) and two 4-byte times put the timescale at
        // +16 and the duration at +20; in version 1 the 8-byte times move them to +24 and +28.
        int scale = b.getInt(mvhd + (wide ? 24 : 16));
        // A 4-byte duration is masked to an unsigned value so that lengths above the int range
        // stay positive.
        long length = wide ? b.getLong(mvhd + 28) : b.getInt(mvhd + 20) & 0xffffffffL;
        // The length is converted to milliseconds: a duration of 3000 at a timescale of 600 gives
        // 3000 * 1000 / 600 = 5000 ms.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) (length * 1000 / scale), 0);
        // Each hdlr box holds its handler type 12 bytes after its type name, past 4 bytes of
        // version and flags and 4 more reserved bytes; the search resumes 4 bytes after each hit.
        for (int h = text.indexOf("hdlr"); h >= 0; h = text.indexOf("hdlr", h + 4)) {
            if (text.startsWith("vide", h + 12)) {
                // Scheduled at most once, whatever the number of video tracks, because the loop
                // stops at the first one.
                info.scheduleInfoAtOffset(0, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                break;
            }
        }
        return info;
    }
}
