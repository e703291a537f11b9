/*
 * Scans response headers in their own order and returns the first whose name matches a cache
 * header, ignoring case.
 */
package com.zaltatro.common.network.networkutils;

import org.apache.http.Header;

/**
 * Finds the header that makes a response cacheable.
 */
public class HeaderUtils {
    private static final String[] CACHE_HEADERS = {"Cache-Control", "Expires", "ETag", "Last-Modified"};

    /**
     * The first Cache-Control, Expires, ETag or Last-Modified header, or null when there is none.
     */
    public static Header findCacheHeader(Header[] headers) {
        if (headers == null) {
            return null;
        }
        // Header order wins over list order: if Expires comes before Cache-Control in the
        // response, Expires is returned.
        for (Header header : headers) {
            for (String name : CACHE_HEADERS) {
                if (name.equalsIgnoreCase(header.getName())) {
                    return header;
                }
            }
        }
        return null;
    }
}
