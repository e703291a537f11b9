/*
 * Tells HTTP(S) addresses apart from local paths by their scheme, ignoring case and surrounding
 * spaces; null is not HTTP.
 */
package com.zaltatro.svplayer.videocache;

/**
 * 地址判断。
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    public static boolean isHTTPSource(String path) {
        if (path == null) {
            return false;
        }
        // Locale.US keeps the lowercasing independent of the device language.
        String lower = path.trim().toLowerCase(java.util.Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
