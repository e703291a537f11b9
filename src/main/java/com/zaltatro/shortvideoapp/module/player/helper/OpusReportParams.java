/*
 * Builds a report string from a video's videoFrom and recommendId as JSON with its quotes
 * backslash-escaped. It returns an empty string when the entry is null, videoFrom is empty or a
 * key is empty.
 */
package com.zaltatro.shortvideoapp.module.player.helper;

import android.text.TextUtils;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import org.json.JSONObject;

public class OpusReportParams {
    public static String buildFromOpus(OpusInfo opusInfo) {
        if (opusInfo != null) {
            return OpusReportParams.buildFromSource(opusInfo.videoFrom, opusInfo.recommendId);
        }
        return "";
    }

    public static String buildFromSource(String videoFrom, String recommendId) {
        if (!TextUtils.isEmpty(videoFrom)) {
            return OpusReportParams.buildJson("videoFrom", videoFrom, "recommendId", recommendId);
        }
        return "";
    }


    public static String buildJson(String key1, String value1, String key2, String value2) {

        if (TextUtils.isEmpty(key1) || TextUtils.isEmpty(key2)) {
            return "";
        }

        JSONObject input = null;
        try {
            input = new JSONObject();
            // A null value leaves its key out, since JSONObject.put with null removes the mapping.
            input.put(key1, value1);
            input.put(key2, value2);
            // Escapes each double quote. Example: {"videoFrom":"a","recommendId":"b"} becomes
            // {\"videoFrom\":\"a\",\"recommendId\":\"b\"}.
            String output = input.toString().replaceAll("\"", "\\\\\"");
            return output;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }
}
