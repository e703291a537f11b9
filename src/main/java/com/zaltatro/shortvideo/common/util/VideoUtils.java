/*
 * Reads a media file's duration in milliseconds with MediaMetadataRetriever. An empty path and
 * missing or unparsable duration metadata both give 0.
 */
package com.zaltatro.shortvideo.common.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

public class VideoUtils {

    public static long getDuration(String filePath) {
        return extractDuration(filePath);
    }

    public static long extractDuration(String filePath){
        long duration = 0;
        if(TextUtils.isEmpty(filePath)){
            return duration;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // An invalid path makes setDataSource throw, and that exception reaches the caller.
        retriever.setDataSource(filePath);
        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // release is declared to throw IOException; it is ignored because the duration text
            // has already been read.
            retriever.release();
        } catch (java.io.IOException ignored) {
        }
        return StringUtils2.parseLongOrDefault(durationStr, 0);
    }
}
