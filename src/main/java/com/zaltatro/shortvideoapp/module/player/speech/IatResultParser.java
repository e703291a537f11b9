/*
 * Walks the word entries of one dictation result and keeps each entry's first candidate. Malformed
 * input stops the walk and returns whatever text was read before it.
 */
package com.zaltatro.shortvideoapp.module.player.speech;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the text out of one speech dictation result: the first candidate word of each entry of
 * "ws", joined in order.
 */
public class IatResultParser {

    public static String parse(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).optJSONArray("ws");
            // A missing "ws" gives an empty string; for example, two entries whose first
            // candidates are "he" and "llo" yield "hello".
            for (int i = 0; words != null && i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).optJSONArray("cw");
                // Entries with no candidates are skipped rather than treated as errors.
                if (candidates != null && candidates.length() > 0) {
                    text.append(candidates.getJSONObject(0).optString("w"));
                }
            }
        } catch (Exception e) {
            // Null or invalid JSON, or a non-object entry, lands here; the text gathered so far is
            // still returned.
            e.printStackTrace();
        }
        return text.toString();
    }
}
