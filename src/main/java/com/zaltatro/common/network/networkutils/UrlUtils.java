/*
 * Parses with java.net.URI; a parse failure returns null, and a relative string such as
 * "host/path" has no host, so it gives null too.
 */
package com.zaltatro.common.network.networkutils;

import java.net.URI;

public class UrlUtils {

    /**
     * The host of url, or null when it has none or cannot be parsed.
     */
    public static String getHost(String url) {
        if (url == null) {
            return null;
        }
        try {
            return new URI(url).getHost();
        } catch (Exception e) {
            return null;
        }
    }
}
