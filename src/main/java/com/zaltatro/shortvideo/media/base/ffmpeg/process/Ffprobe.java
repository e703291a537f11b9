/*
 * Runs the native ffprobe on one file with JSON output of the format and all streams, and parses
 * that into a MediaInfo. getMediaInfo builds the command and rejects an empty reply or invalid
 * JSON, parse picks the container duration plus the first usable video and audio stream, and rate
 * turns frame-rate fractions into floats. Every failure path logs through SVLog and returns null,
 * so callers only need a null check. Numeric fields that ffprobe leaves out stay 0.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.text.TextUtils;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.log.SVLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a file's streams with the native ffprobe (JSON output) into a MediaInfo; null when the
 * probe gives nothing or the file has no streams.
 */
public class Ffprobe {
    private static final String TAG = Ffprobe.class.getSimpleName();

    public static MediaInfo getMediaInfo(String path) {
        // The path is wrapped in double quotes so a path with spaces stays one argument.
        String cmd = "ffprobe -v quiet -print_format json -show_format -show_streams \"" + path + "\"";
        // The second argument is null, so no event callback is passed for the probe.
        String result = FFmpegCmd.executeFfprobeCmd(cmd, null);
        if (TextUtils.isEmpty(result)) {
            SVLog.e(TAG, "ffprobe gave no result for " + path);
            return null;
        }
        try {
            return parse(new JSONObject(result));
        } catch (JSONException e) {
            SVLog.e(TAG, "ffprobe result error:" + e.getMessage());
            return null;
        }
    }

    private static MediaInfo parse(JSONObject json) {
        JSONArray streams = json.optJSONArray("streams");
        // No streams means the file is not treated as media at all, so null is returned rather
        // than an empty MediaInfo.
        if (streams == null || streams.length() == 0) {
            return null;
        }
        MediaInfo info = new MediaInfo();
        JSONObject format = json.optJSONObject("format");
        if (format != null) {
            // Read first because each stream falls back to this value when it reports no duration
            // of its own; Android's org.json also accepts the number-as-string form ffprobe
            // prints.
            info.duration = format.optDouble("duration", 0);
        }
        for (int i = 0; i < streams.length(); i++) {
            JSONObject stream = streams.optJSONObject(i);
            if (stream == null) {
                continue;
            }
            String type = stream.optString("codec_type");
            // The null check keeps the first video stream's values; a stream with no codec_name
            // leaves the name null, so a later video stream may still overwrite them.
            if ("video".equals(type) && info.v_codec_name == null) {
                info.v_codec_name = stream.optString("codec_name", null);
                info.width = stream.optInt("width");
                info.height = stream.optInt("height");
                info.frame_rate = rate(stream.optString("avg_frame_rate"));
                // avg_frame_rate can be "0/0", which rate turns into 0, so r_frame_rate is tried
                // next.
                if (info.frame_rate <= 0) {
                    info.frame_rate = rate(stream.optString("r_frame_rate"));
                }
                info.video_duration = stream.optDouble("duration", info.duration);
                JSONObject tags = stream.optJSONObject("tags");
                if (tags != null) {
                    // A missing rotate tag gives 0, meaning no rotation.
                    info.v_rotate = tags.optInt("rotate");
                }
            } else if ("audio".equals(type) && info.audio_codec_name == null) {
                info.audio_codec_name = stream.optString("codec_name", null);
                info.audio_duration = stream.optDouble("duration", info.duration);
                info.audioSampleRate = stream.optInt("sample_rate");
                info.audioChannels = stream.optInt("channels");
            }
        }
        return info;
    }

    // "30000/1001" -> 29.97
    private static float rate(String value) {
        // A value with no slash, such as "25", is read as a plain number; an empty string gives 0.
        int slash = value.indexOf('/');
        try {
            if (slash < 0) {
                return TextUtils.isEmpty(value) ? 0 : Float.parseFloat(value);
            }
            float den = Float.parseFloat(value.substring(slash + 1));
            // A zero denominator gives 0 instead of an infinite or NaN rate; a malformed part,
            // such as "30/x", lands in the catch and also gives 0.
            return den == 0 ? 0 : Float.parseFloat(value.substring(0, slash)) / den;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
