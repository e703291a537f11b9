/*
 * Prefixes relative image paths with a host set at runtime and leaves full URLs, empty input, or
 * every path when no host is set, unchanged.
 */
package com.zaltatro.shortvideo.common.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * 图片地址：服务端返回的相对路径拼接配置下发的图片服务地址（pic_bss_base_url）。
 */
public final class CdnUrl {

    /**
     * volatile so a host set on one thread is seen by resolveUrl on others; an empty host means no
     * prefix.
     */
    private static volatile String mfxHost = "";

    private CdnUrl() {
    }

    public static void setMfxHost(String host) {
        mfxHost = host == null ? "" : host;
    }

    /** 完整地址原样返回，相对路径前加图片服务地址 */
    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://") || TextUtils.isEmpty(mfxHost)) {
            return url;
        }
        boolean hostSlash = mfxHost.endsWith("/");
        boolean urlSlash = url.startsWith("/");
        // Joins with exactly one slash: "base/" + "/a.jpg", "base" + "/a.jpg" and "base" + "a.jpg"
        // all give "base/a.jpg".
        if (hostSlash && urlSlash) {
            return mfxHost + url.substring(1);
        }
        return hostSlash || urlSlash ? mfxHost + url : mfxHost + "/" + url;
    }

    public static String toCdnUrl(Context context, String url) {
        return resolveUrl(url);
    }
}
